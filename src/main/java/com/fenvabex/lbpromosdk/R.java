package com.fenvabex.lbpromosdk;

public final class R {
	private R() {

	}

	public static final class anim {
		public static final int lbpromo_dialog_ani_enter = 2130968588;
		public static final int lbpromo_dialog_ani_exit = 2130968589;

		private anim() {

		}
	}

	public static final class drawable {
		public static final int lbpromo_close = 2130837645;
		public static final int lbpromo_download = 2130837646;
		public static final int lbpromo_fly_ads = 2130837647;

		private drawable() {

		}
	}

	public static final class id {
		public static final int lbpromo_bottom_layout = 2131361936;
		public static final int lbpromo_close_button = 2131361935;
		public static final int lbpromo_download_button = 2131361937;
		public static final int lbpromo_floater_frame = 2131361932;
		public static final int lbpromo_floater_img = 2131361933;
		public static final int lbpromo_image = 2131361934;

		private id() {

		}
	}

	public static final class layout {
		public static final int lbpromo_floater_layout = 2130903080;
		public static final int lbpromo_interstitial_layout = 2130903081;

		private layout() {

		}
	}

	public static final class string {
		public static final int lbpromo_floater_frame_desp = 2131034230;
		public static final int lbpromo_floater_image_desp = 2131034231;
		public static final int lbpromo_notifi_title = 2131034188;
		public static final int lbpromo_notifi_title_suffix = 2131034189;

		private string() {

		}
	}

	public static final class style {
		public static final int lbpromo_dialog_style = 2131165571;
		public static final int lbpromo_dialog_style_anim = 2131165572;

		private style() {

		}
	}
}
