package com.dg.turbonuke.bingo.quest.treasure.paradise.island.resources;

public final class R {

    private R() {}

    public static final class drawable {
        public static final int icon1 = 0x7f010000;
        public static final int icon2 = 0x7f010001;
        public static final int icon3 = 0x7f010002;

        private drawable() {}
    }
}
