package androidx.credentials.play.services.auth;

public final class R {

    public static final class style {

        public static final int Theme_Hidden = 2131952263;

        private style() {
        }
    }

    private R() {
    }

}
