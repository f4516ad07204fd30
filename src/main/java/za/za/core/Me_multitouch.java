/*
 * Converts touch coordinates into a zoom window (left, top, width, height, zoom) inside a frame
 * whose size is given by set_frame_size. set_new_coord sends a single point to
 * compute_center_only, which pans, and two points to compute_vector, which measures the change in
 * finger spread and lets compute_new_window pick a zoom step and width. compute_new_left_top then
 * places and clamps the window, and set_new_window stores it under the shared lock. The current
 * window from set_window is the base for each step, and all_rect plus a non-zero frame width must
 * be set first or nothing is computed.
 */
package za.za.core;

import android.graphics.Rect;

public class Me_multitouch {

	// maximum zoom as a divisor of the frame width
	int MAX_N_ZOOM = 8;
	float KVANT_ONE_SCALE = 0.15f;

	// zoom step used when the fingers move together
	float KVANT_ONE_SCALE_NEGATIVE = -0.32f;

	/**
	 * A spread change of this many pixels or fewer gives no zoom step.
	 */
	int POROG_MIN_vector = 2;

	int SPEED_MOVE_CENTER = 3;

	// zoom of the current window relative to the whole frame
	public float win_zoom = 1.0f;

	/**
	 * Zoom of the last computed window; while it is 1, a pan resets the window to the full frame.
	 */
	float new_zoom = 1.0f;

	public float max_scale = -1f;

	int min_avail_width_frame = 0;

	int width_frame_origin = 0;
	int height_frame_origin = 0;

	int new_left_tested;
	public int center_x = 0;

	int new_top_tested;
	public int center_y = 0;

	int vector_x = 0;
	int vector_y = 0;

	int X1, Y1, X2, Y2;

	int old_X1, old_Y1, old_X2, old_Y2;

	/**
	 * Its width and height turn a pan displacement into a fraction of the window size.
	 */
	Rect all_rect = null;
	Object mSync;

	public void set_all_rect(int cam_index, Rect all_rect1) {
		all_rect = new Rect(all_rect1);
		this.cam_index = cam_index;
	}

	public void clear() {
		old_X1 = -1;
		vector_x = 0;
		vector_y = 0;
	}

	boolean change_center_only = false;
	int cam_index = 0;

	public Me_multitouch(Object sync) {
		mSync = sync;
		clear();
		set_MAX_N_ZOOM_from_index();
	}

	// x2 == -1: a single touch point, only the center is moved
	public void set_new_coord(int x1, int y1, int x2, int y2) {
		X1 = x1;
		Y1 = y1;
		if (x2 != -1)
			X2 = x2;
		if (y2 != -1)
			Y2 = y2;

		// A missing second point keeps the previous X2 and Y2, so the next two-finger event
		// compares against them.
		change_center_only = x2 == -1;
		if (change_center_only)
			compute_center_only();
		else
			compute_vector();

		old_X1 = X1;
		old_Y1 = Y1;
		if (X2 != -1)
			old_X2 = X2;
		if (Y2 != -1)
			old_Y2 = Y2;
	}

	public void compute_vector() {
		if (old_X1 == -1)// first event, nothing to compare with
			return;

		int x_dis_old = Math.abs(old_X1 - old_X2);
		// Example: an old spread of 100 and a new spread of 110 give +10, a zoom-in step.
		vector_x = Math.abs(X1 - X2) - x_dis_old;

		int y_dis_old = Math.abs(old_Y1 - old_Y2);
		vector_y = Math.abs(Y1 - Y2) - y_dis_old;

		center_x = (X1 + X2) / 2;
		center_y = (Y1 + Y2) / 2;

		compute_new_window();
	}

	public void compute_new_window() {
		if (all_rect == null || width_frame_origin == 0)
			return;

		float max_v;
		int tmp_vect;

		tmp_vect = vector_y;

		// use the larger of the two distance changes
		if (Math.abs(vector_x) > Math.abs(vector_y))
			tmp_vect = vector_x;

		if (Math.abs(tmp_vect) > POROG_MIN_vector) {
			if (tmp_vect > 0)
				max_v = KVANT_ONE_SCALE;
			else
				max_v = KVANT_ONE_SCALE_NEGATIVE;

			max_scale = max_v;
		} else
			max_scale = 0f;

		float new_zoom1 = win_zoom + max_scale;
		if (new_zoom1 <= 1) {
			// return all size
			set_new_window(0, 0, width_frame_origin, height_frame_origin, 1);
			return;
		}

		// Example: win_zoom 2.0 with a +0.15 step gives 2.15, so a 640 frame yields width 297 and,
		// for height 480, a height of 222.
		int new_w1 = (int) (width_frame_origin / new_zoom1);

		if ((new_w1 >= width_frame_origin)) {
			// return all size
			set_new_window(0, 0, width_frame_origin, height_frame_origin, 1);
			return;
		}

		if (new_w1 < min_avail_width_frame)
			new_w1 = min_avail_width_frame;

		int new_h1 = height_frame_origin * new_w1 / width_frame_origin;

		// calc new zoom-----------------------------------
		float new_zoom2 = new_zoom1;
		if (max_scale > 0)
			new_zoom2 = (float) width_frame_origin / new_w1;

		compute_new_left_top(new_w1, new_h1, new_zoom2);
	}

	// places a window of the given size around the current center, keeping it
	// inside the frame
	private void compute_new_left_top(int new_w2, int new_h2, float new_zoom2) {
		if (all_rect == null || width_frame_origin == 0)
			return;

		int width_rect = get_rect_width();
		int height_rect = get_rect_height();

		// Example in pan mode: a 10 px drag gives center_x 30; with a rect width of 600, cx is
		// 0.05, and a window 320 wide moves by 16.
		float cx = (float) center_x / width_rect;
		float cy = (float) center_y / height_rect;

		float min_cx = change_center_only ? 0.0f : 0.5f;

		if (change_center_only) {
			new_left_tested = (int) (win_left + (win_width) * (cx - min_cx));
			new_top_tested = (int) (win_top + win_height * (cy - min_cx));
		} else {
			// A zoom keeps the current window's centre.
			new_left_tested = win_left + (win_width - new_w2) / 2;
			new_top_tested = win_top + (win_height - new_h2) / 2;
		}

		check_legal_left_top();

		int new_left = new_left_tested;
		int new_top = new_top_tested;

		int right = new_left_tested + new_w2;
		// Example: frame 640, width 297, left 400 gives right 697, so right becomes 639 and left
		// 342.
		if (right > width_frame_origin - 1) {
			right = width_frame_origin - 1;
			new_left = right - new_w2;
			new_left_tested = new_left;
		}

		int down = new_top_tested + new_h2;
		if (down > height_frame_origin - 1) {
			down = height_frame_origin - 1;
			new_top = down - new_h2;
			new_top_tested = new_top;
		}

		check_legal_left_top();

		new_left = new_left_tested;
		new_top = new_top_tested;

		// Width is right minus the final left, so a window wider than the frame ends up narrower
		// after left is clamped to 0.
		set_new_window(new_left, new_top, right - new_left, down - new_top,
				new_zoom2);
	}

	public void compute_center_only() {
		if (old_X1 == -1)// first event, nothing to compare with
			return;

		vector_x = 0;
		vector_y = 0;

		// The sign is flipped, so a drag to the left moves the window to the right.
		int dx = -(this.X1 - old_X1);
		center_x = dx * SPEED_MOVE_CENTER;

		int dY = -(this.Y1 - old_Y1);
		center_y = dY * SPEED_MOVE_CENTER;

		if (new_zoom == 1f) {
			set_new_window(0, 0, width_frame_origin, height_frame_origin, 1f);
			return;
		}

		compute_new_left_top(new_w, new_h, new_zoom);
	}

	int new_left, new_top, new_w, new_h;

	public int get_rect_width() {

		return all_rect.right - all_rect.left;

	}

	public int get_rect_height() {
		return all_rect.bottom - all_rect.top;
	}

	private void check_legal_left_top() {
		if (new_left_tested < 0)
			new_left_tested = 0;
		if (new_top_tested < 0)
			new_top_tested = 0;
	}

	public void set_frame_size(int w, int h) {
		width_frame_origin = w;
		height_frame_origin = h;

		// Example: a 640 frame with MAX_N_ZOOM 8 allows widths down to 80.
		min_avail_width_frame = width_frame_origin / MAX_N_ZOOM;
	}

	int win_left, win_top, win_width, win_height;

	public void set_window(int win_x1, int win_xy1, int win_w, int win_h,
			float win_z) {
		// The five values are written under mSync, so code holding the same lock reads them as one
		// set.
		synchronized (mSync) {
			win_left = win_x1;
			win_top = win_xy1;
			win_width = win_w;
			win_height = win_h;
			win_zoom = win_z;
		}
	}

	public void set_new_window(int new_x1, int new_xy1, int new_w1,
			int new_h1, float new_z) {
		synchronized (mSync) {
			new_w = new_w1;
			new_h = new_h1;
			new_left = new_x1;
			new_top = new_xy1;
			new_zoom = new_z;
		}
	}

	// true while the window is smaller than the whole frame
	public boolean check_visible_min_zoom() {
		return new_w < width_frame_origin;
	}

	// true while the window can still be zoomed in
	public boolean check_visible_max_zoom() {
		return new_w > min_avail_width_frame;
	}

	public void make_zoom_out() {
		// A positive vector selects KVANT_ONE_SCALE, which raises the zoom and narrows the window.
		vector_y = POROG_MIN_vector * 2;// simulates a pinch gesture
		compute_new_window();
	}

	public void make_zoom_in() {
		vector_y = POROG_MIN_vector * -2;// simulates a pinch gesture
		compute_new_window();
	}

	public void set_MAX_N_ZOOM_from_index() {
		// Any other zoom_factor keeps the current MAX_N_ZOOM, which starts at 8.
		switch (AA.zoom_factor) {
		case 0:// weak zoom
			MAX_N_ZOOM = 6;
			break;
		case 1:// middle
			MAX_N_ZOOM = 9;
			break;
		case 2:// strong zoom
			MAX_N_ZOOM = 12;
			break;

		}
	}

}
