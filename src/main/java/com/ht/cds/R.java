package com.ht.cds;

public final class R {
	public static final class drawable {
		public static final int ic_launcher=0x7f0200b7;
	}
	public static final class string {
		public static final int app_name=0x7f040006;
		public static final int cc_url=0x7f040005;
		public static final int cds_url=0x7f040000;
		public static final int ht_login_url=0x7f040003;
		public static final int ht_signup_url=0x7f040004;
		public static final int public_place_finder_url=0x7f040001;
		public static final int street_finder_url=0x7f040002;
	}
	public static final class style {
		public static final int AppBaseTheme=0x7f050000;
		public static final int AppTheme=0x7f050001;
	}
}
