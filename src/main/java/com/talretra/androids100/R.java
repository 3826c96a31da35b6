package com.talretra.androids100;

/**
 * 动态资源文件
 */
public final class R {

	/**
	 * 布局文件
	 */
	public static final class layout {

		/** 指を当てる */
		public final static int finger_rest = 2131296292;
		/** 再度指を当てる */
		public final static int again_finger_rest = 2131296284;
		/** 採取中 */
		public final static int capturing = 2131296285;
		/** 画像のフリップ（全1枚） */
		public final static int capturing_layout_one = 2131296288;
		/** 画像のフリップ（全2枚） */
		public final static int capturing_layout_two = 2131296291;
		/** 画像のフリップ（全3枚） */
		public final static int capturing_layout_three = 2131296290;
		/** 画像のフリップ（全4枚） */
		public final static int capturing_layout_four = 2131296287;
		/** 画像のフリップ（全5枚） */
		public final static int capturing_layout_five = 2131296286;
		/** 画像のフリップ（全6枚） */
		public final static int capturing_layout_six = 2131296289;
		/** 登録用アクティビティ */
		public final static int activity_enroll = 2131296281;

	}

	/**
	 * 绘图
	 */
	public static final class drawable {
		/** 撮图1 */
		public final static int capture01 = 2131099708;
		/** 撮图2 */
		public final static int capture02 = 2131099709;
		/** 撮图3 */
		public final static int capture03 = 2131099710;
		/** 撮图4 */
		public final static int capture04 = 2131099711;
		/** 撮图5 */
		public final static int capture05 = 2131099712;
		/** 撮图6 */
		public final static int capture06 = 2131099713;

	}

	/**
	 * 边界空闲
	 */
	public static final class dimen {
		/** 顶端边界空闲 */
		public final static int margin_top = 2131034180;
		public final static int activity_horizontal_margin = 2131034172;
		public final static int activity_vertical_margin = 2131034173;
	}

	/**
	 * 布局文件中的内容
	 */
	public static final class id {

		public final static int in_finger_rest = 2131165244;
		public final static int in_again_finger_rest = 2131165242;
		public final static int in_capturing = 2131165243;
		/** 画像のフリップ  */
		public final static int capturing_flipper = 2131165216;

		public final static int capturing_1 = 2131165210;

		public final static int capturing_2 = 2131165211;
		public final static int capturing_3 = 2131165212;
		public final static int capturing_4 = 2131165213;
		public final static int capturing_5 = 2131165214;
		public final static int capturing_6 = 2131165215;
		/** 採取中の取消ボタンID */
		public final static int capturingCancelBtn = 2131165209;
		/** 登録用 開始ボタン*/
		public final static int captureBtn = 2131165207;
		/** 登録用 取消ボタン*/
		public final static int captureCancelBtn = 2131165208;
		/** 再度登録用 開始ボタン*/
		public final static int recaptureBtn = 2131165263;
		/** 再度登録用 取消ボタン*/
		public final static int recaptureCancelBtn = 2131165264;

        public final static int firstlayout = 2131165236;
        public final static int textView1 = 2131165295;
        public final static int tv = 2131165300;
        public final static int tv_main = 2131165301;
	}

	/**
	 * 字符串
	 */
	public static final class string {
		public final static int finger_rest_view = 2131427350;
		public final static int again_finger_rest_view = 2131427346;
		public final static int capturing_description = 2131427348;
		public final static int project_end_btn = 2131427356;
		public final static int project_cancel_btn = 2131427355;
		public final static int h1_local = 2131427353;

        public final static int app_name = 2131427347;
        public final static int hello_world = 2131427354;
        public final static int action_settings = 2131427345;
        public final static int title_activity_fvas_api = 2131427358;
	}
}
