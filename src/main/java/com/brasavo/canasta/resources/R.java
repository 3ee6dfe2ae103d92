package com.brasavo.canasta.resources;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int canasta_not=0x7f08010f;
        private drawable() {}
    }

    public static final class string {
        public static final int canasta_app_name=0x7f130097;
        private string() {}
    }
}
