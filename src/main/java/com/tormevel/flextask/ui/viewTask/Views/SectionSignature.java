/*
 * Builds the signature screen: a title, a blank Pad to sign on and a save button. The Pad draws
 * finger strokes into its own bitmap and, through localMenuControl, asks the host to lock the
 * drawer while a finger is down and release it afterwards. An unsigned pad is refused on save;
 * otherwise the bitmap is queued and the host is sent the task home action. onAttach must have set
 * both callbacks before onCreateView runs.
 */
package com.tormevel.flextask.ui.viewTask.Views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevel.flexlibrary.content.helper.upload.wo.Helper_UP_WO_Signature;
import com.tormevel.flexlibrary.content.model.upload.wo.UP_WO_Signature;
import com.tormevel.flexlibrary.content.model.utilities.ConnectionState;
import com.tormevel.flextask.R;
import com.tormevel.flextask.ui.newTask.MyTasksConstants;
import com.tormevel.flextask.ui.viewTask.ViewMenu;
import com.tormevel.flextask.utils.WOConstants;
import com.tormevel.utilities.util_Persist;
import com.tormevel.utilities.util_Photo;

/**
 * Takes a signature for the work order given by "woid": the owner's for TYPE 1, the requestor's
 * for TYPE 2 (the types ViewComplete checks). Saved as a base64 image (util_Photo) in the upload queue.
 */
public class SectionSignature extends Fragment {

	// Container Activity must implement this interface
	public interface SetTitle {
		public void updateTitle(String title);
	}

	/**
	 * Lets the host stop the drawer from sliding while the finger draws.
	 */
	public interface localMenuControl {
		public void menuControl(Boolean action);
	}

	SetTitle mCallback;
	localMenuControl mMenu;
	private Activity context;
	int woid;
	int type;
	View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = null;
		context = getActivity();
		Bundle bundle = getArguments();
		woid = bundle.getInt("woid", 0);
		type = bundle.getInt("TYPE", WOConstants.WO_SIGNATURE_OWNER);

		// With a "woid" of 0 nothing is inflated and null is returned.
		if (woid != 0) {
			ConnectionState cState = util_Persist.retrieveConnectionState(context);
			view = inflater.inflate(R.layout.taskhome_signature, container, false);
			// A missing TYPE falls back to the owner signature, so only an explicit
			// WO_SIGNATURE_FOR gives the requestor title.
			String title = type == WOConstants.WO_SIGNATURE_FOR ? "Requested By Signature" : "Owner Signature";
			((TextView) view.findViewById(R.id.signature_title)).setText(title);
			mCallback.updateTitle(title);

			// A null picture makes the pad blank white with black ink; mMenu lets the pad lock and
			// release the drawer.
			final Pad pad = new Pad(context, null, mMenu);
			((FrameLayout) view.findViewById(R.id.signature_pad)).addView(pad);

			ImageView saveButton = (ImageView) view.findViewById(R.id.saveButton);
			saveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// signed becomes true on the first touch down and is never cleared, so even a
					// single tap counts as a signature.
					if (!pad.signed) {
						Toast.makeText(context, "Signature Required Before Saving", Toast.LENGTH_SHORT).show();
						return;
					}
					UP_WO_Signature sig = new UP_WO_Signature();
					sig.setWoid(woid);
					sig.setType(type);
					// The whole pad bitmap is stored at the pad's pixel size, blank areas
					// included.
					sig.setSignature(util_Photo.encodeImage(pad.bitmap));
					Helper_UP_WO_Signature.Save(context, sig);
					// After the toast, the activity, which must also implement
					// ViewMenu.TaskMenuaction, is sent T_HOME.
					Toast.makeText(context, "Signature Saved", Toast.LENGTH_SHORT).show();
					((ViewMenu.TaskMenuaction) context).processAction(MyTasksConstants.T_HOME);
				}
			});

			// The header gets a rounded background in the connection's light colour.
			GradientDrawable shape = new GradientDrawable();
			shape.setCornerRadius(12);
			shape.setColor(Color.parseColor(cState.getColour_light()));
			((LinearLayout) view.findViewById(R.id.title_header)).setBackgroundDrawable(shape);
		}
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallback = (SetTitle) activity;
			mMenu = (localMenuControl) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement SetTitle");
		}
	}

	/**
	 * A picture drawn on with the finger: a blank white pad the size of the view when given no
	 * bitmap, else a copy of the bitmap, shown scaled to fit. Strokes go into the bitmap itself.
	 */
	public static class Pad extends View {
		/**
		 * Owned by the pad: strokes are drawn into it through canvas, and getBitmap returns this
		 * same object, not a copy.
		 */
		Bitmap bitmap;
		Canvas canvas;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		RectF frame = new RectF();
		float lastX, lastY;
		boolean signed;
		localMenuControl menu;

		public Pad(Context context, Bitmap picture, localMenuControl menu) {
			super(context);
			this.menu = menu;
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setColor(picture == null ? Color.BLACK : Color.RED);
			if (picture != null) {
				// The copy is a mutable ARGB_8888 bitmap, which a Canvas needs, and the caller's
				// bitmap stays unchanged.
				setBitmap(picture.copy(Bitmap.Config.ARGB_8888, true));
			}
		}

		public Bitmap getBitmap() {
			return bitmap;
		}

		void setBitmap(Bitmap b) {
			bitmap = b;
			canvas = new Canvas(b);
			// Stroke width scales with the picture: a 1024-pixel side gives 1024/150, about 6.8,
			// while any side under 600 pixels stays at the 4-pixel floor.
			paint.setStrokeWidth(Math.max(4, Math.max(b.getWidth(), b.getHeight()) / 150f));
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			// A zero size would give a zero scale and an empty frame, so nothing is done until a
			// real size arrives.
			if (w == 0 || h == 0) {
				return;
			}
			// A blank pad is made only on the first real size; later size changes keep the strokes
			// and only move the frame.
			if (bitmap == null) {
				Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				b.eraseColor(Color.WHITE);
				setBitmap(b);
			}
			// Scale to fit both sides and centre: a 1000x500 bitmap in an 800x800 view gives s =
			// 0.8, drawn as 800x400 from top 200 to bottom 600.
			float s = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
			float bw = bitmap.getWidth() * s, bh = bitmap.getHeight() * s;
			frame.set((w - bw) / 2, (h - bh) / 2, (w + bw) / 2, (h + bh) / 2);
		}

		@Override
		protected void onDraw(Canvas c) {
			if (bitmap != null) {
				c.drawBitmap(bitmap, null, frame, null);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent e) {
			// Before the first layout there is no bitmap or frame, so touches are not consumed.
			if (bitmap == null || frame.isEmpty()) {
				return false;
			}
			// From view to bitmap coordinates.
			float x = (e.getX() - frame.left) * bitmap.getWidth() / frame.width();
			// Example for both axes: with frame left 0 and width 800 over a 1000-pixel-wide
			// bitmap, a touch at x 400 lands at bitmap x 500.
			float y = (e.getY() - frame.top) * bitmap.getHeight() / frame.height();
			switch (e.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					// Keeps parent views from taking over the gesture, for example as a scroll,
					// once drawing starts.
					getParent().requestDisallowInterceptTouchEvent(true);
					if (menu != null) {
						menu.menuControl(false);
					}
					canvas.drawPoint(x, y, paint);
					signed = true;
					break;
				case MotionEvent.ACTION_MOVE:
					// Each move adds one segment from the previous point to this one.
					canvas.drawLine(lastX, lastY, x, y, paint);
					break;
				case MotionEvent.ACTION_UP:
				// Cancel releases the drawer too, so a gesture taken away by the system does not
				// leave it locked.
				case MotionEvent.ACTION_CANCEL:
					if (menu != null) {
						menu.menuControl(true);
					}
					break;
			}
			lastX = x;
			lastY = y;
			invalidate();
			return true;
		}
	}
}
