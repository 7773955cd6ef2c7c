package com.valnofen.shared;

public final class R {
    private R() {}

    public static final class raw {
        public static int assistant_cards = 2131492864;

        private raw() {}
    }
}
