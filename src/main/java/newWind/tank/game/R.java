package newWind.tank.game;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int bore=0x7f020000;
        public static final int bullet=0x7f020001;
        public static final int countscore=0x7f020002;
        public static final int enemy=0x7f020003;
        public static final int enemyflag=0x7f020004;
        public static final int explode=0x7f020005;
        public static final int gameover=0x7f020006;
        public static final int gameover2=0x7f020007;
        public static final int gen=0x7f020008;
        public static final int hat=0x7f020009;
        public static final int hiscore0=0x7f02000a;
        public static final int ic_launcher=0x7f02000b;
        public static final int icon=0x7f02000c;
        public static final int item=0x7f02000d;
        public static final int joystick2=0x7f02000e;
        public static final int menunum=0x7f02000f;
        public static final int num0=0x7f020010;
        public static final int p1text=0x7f020011;
        public static final int pause=0x7f020012;
        public static final int player1=0x7f020013;
        public static final int player1flag=0x7f020014;
        public static final int player2=0x7f020015;
        public static final int scorenum=0x7f020016;
        public static final int stageflag=0x7f020017;
        public static final int startmenu=0x7f020018;
        public static final int tile=0x7f020019;
    }
    public static final class id {
        public static final int TextView02=0x7f060005;
        public static final int TextView03=0x7f060004;
        public static final int TextView04=0x7f060003;
        public static final int TextView05=0x7f060002;
        public static final int TextView06=0x7f060001;
        public static final int aboutdlg=0x7f060000;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int main=0x7f030001;
    }
    public static final class raw {
        public static final int bgm=0x7f040000;
        public static final int countscore=0x7f040001;
        public static final int countscore2=0x7f040002;
        public static final int explodeenemy=0x7f040003;
        public static final int explodeplayer=0x7f040004;
        public static final int firebullet=0x7f040005;
        public static final int gameover=0x7f040006;
        public static final int hiscore=0x7f040007;
        public static final int hitboard=0x7f040008;
        public static final int hitboarder=0x7f040009;
        public static final int hitearth=0x7f04000a;
        public static final int hitheavy=0x7f04000b;
        public static final int itemeat=0x7f04000c;
        public static final int itemgen=0x7f04000d;
        public static final int numplus=0x7f04000e;
        public static final int pause=0x7f04000f;
        public static final int snow=0x7f040010;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int hello=0x7f050000;
    }
}
