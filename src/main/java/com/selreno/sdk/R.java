package com.selreno.sdk;

public final class R {

    private R() {
    }

    public static final class xml {
        public static final int device_filter = 2131689472;

        private xml() {
        }
    }

}
