package androidx.credentials;

public final class R {

    public static final class drawable {

        public static final int ic_other_sign_in = 2131231402;

        public static final int ic_passkey = 2131231403;

        public static final int ic_password = 2131231404;

        private drawable() {
        }
    }

    public static final class string {

        public static final int android_credentials_TYPE_PASSWORD_CREDENTIAL = 2131886170;

        public static final int androidx_credentials_TYPE_PUBLIC_KEY_CREDENTIAL = 2131886172;

        private string() {
        }
    }

    private R() {
    }

}
