package com.shizhefei.view.coolrefreshview;

public final class R {

	public static final class drawable {
		public static final int coolrefreshview_down = 2131230844;
	}

	public static final class id {
		public static final int coolrecyclerview_testhead_text1_textView = 2131296425;
		public static final int coolrecyclerview_testhead_text2_textView = 2131296426;

		public static final int coolrefresh_defaultheader_imageView = 2131296427;
		public static final int coolrefresh_defaultheader_progress_imageView = 2131296428;
		public static final int coolrefresh_defaultheader_textView = 2131296429;

	}

	public static final class layout {
		public static final int coolrecyclerview_testhead = 2131427466;
		public static final int coolrefreshview_defaultheader = 2131427467;
	}

	public static final class string {
		public static final int coolrefreshview_complete = 2131558468;
		public static final int coolrefreshview_pull_down_to_refresh = 2131558469;
		public static final int coolrefreshview_refreshing = 2131558470;
		public static final int coolrefreshview_release_to_refresh = 2131558471;
	}
}
