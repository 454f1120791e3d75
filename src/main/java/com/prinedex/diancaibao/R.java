package com.prinedex.diancaibao;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int btn_color=0x7f070000;
    }
    public static final class drawable {
        public static final int bottom=0x7f020000;
        public static final int btn_back=0x7f020001;
        public static final int btn_back_normal=0x7f020002;
        public static final int btn_back_pressed=0x7f020003;
        public static final int btn_check=0x7f020004;
        public static final int btn_check_off=0x7f020005;
        public static final int btn_check_on=0x7f020006;
        public static final int btn_menu=0x7f020007;
        public static final int btn_menu_normal=0x7f020008;
        public static final int btn_menu_pressed=0x7f020009;
        public static final int btn_search=0x7f02000a;
        public static final int btn_search_normal=0x7f02000b;
        public static final int btn_search_pressed=0x7f02000c;
        public static final int btn_submit=0x7f02000d;
        public static final int btn_submit_normal=0x7f02000e;
        public static final int btn_submit_pressed=0x7f02000f;
        public static final int dialog1=0x7f020010;
        public static final int dialog2=0x7f020016;
        public static final int dialog_selector=0x7f020017;
        public static final int edit=0x7f020011;
        public static final int edit_focused=0x7f020012;
        public static final int edit_normal=0x7f020013;
        public static final int grn=0x7f020014;
        public static final int ic_launcher=0x7f020015;
        public static final int line=0x7f020018;
        public static final int line2=0x7f020019;
        public static final int logo=0x7f02001a;
        public static final int menu=0x7f02001b;
        public static final int menu2=0x7f02001c;
        public static final int menu2_normal=0x7f02001d;
        public static final int menu2_selected=0x7f02001e;
        public static final int menu_normal=0x7f02001f;
        public static final int menu_selected=0x7f020020;
        public static final int mic=0x7f020021;
        public static final int radio=0x7f020022;
        public static final int radio_check=0x7f020023;
        public static final int radio_null=0x7f020024;
        public static final int red=0x7f020025;
        public static final int search_bg=0x7f020026;
        public static final int select=0x7f020027;
        public static final int select_item_bg=0x7f020028;
        public static final int select_over=0x7f020029;
        public static final int selectitem=0x7f02002a;
        public static final int table0=0x7f02002b;
        public static final int table1=0x7f02002c;
        public static final int title=0x7f02002d;
        public static final int unicom=0x7f02002e;
        public static final int unicom_logo=0x7f02002f;
        public static final int splash=0x7f020030;
        public static final int unicon_logo=0x7f020031;
    }
    public static final class id {
        public static final int Layout1=0x7f080001;
        public static final int Layout2=0x7f080004;
        public static final int Spinner01=0x7f080037;
        public static final int Spinner1=0x7f080035;
        public static final int Spinner2=0x7f080036;
        public static final int action_login=0x7f080038;
        public static final int action_quit=0x7f080039;
        public static final int btnBack=0x7f08001c;
        public static final int btnDialog=0x7f080029;
        public static final int btnMenu=0x7f08002e;
        public static final int btnMic=0x7f080028;
        public static final int btnSearch=0x7f08002f;
        public static final int btnSetting=0x7f080003;
        public static final int btnSubmit=0x7f080005;
        public static final int button1=0x7f080017;
        public static final int button2=0x7f080018;
        public static final int button3=0x7f080019;
        public static final int button4=0x7f08001a;
        public static final int check=0x7f080031;
        public static final int checkBox1=0x7f08000e;
        public static final int editText1=0x7f080008;
        public static final int editText2=0x7f08000b;
        public static final int editText3=0x7f080022;
        public static final int editText4=0x7f080024;
        public static final int editText5=0x7f080027;
        public static final int edtSearch=0x7f08002d;
        public static final int gridView1=0x7f080032;
        public static final int image1=0x7f080013;
        public static final int image2=0x7f080014;
        public static final int image3=0x7f080015;
        public static final int image4=0x7f080016;
        public static final int imageView1=0x7f080006;
        public static final int imageView3=0x7f08000f;
        public static final int include1=0x7f080010;
        public static final int include2=0x7f080011;
        public static final int include3=0x7f080012;
        public static final int linearLayout1=0x7f080030;
        public static final int listView1=0x7f08001b;
        public static final int radio0=0x7f08002b;
        public static final int radio1=0x7f08002c;
        public static final int radioGroup1=0x7f08002a;
        public static final int relativeLayout1=0x7f080007;
        public static final int relativeLayout2=0x7f08000a;
        public static final int relativeLayout5=0x7f08000d;
        public static final int tableLayout1=0x7f08001d;
        public static final int tableRow1=0x7f08001e;
        public static final int tableRow2=0x7f08001f;
        public static final int tableRow3=0x7f080020;
        public static final int tableRow4=0x7f080023;
        public static final int tableRow5=0x7f080025;
        public static final int textView1=0x7f080002;
        public static final int textView2=0x7f080009;
        public static final int textView3=0x7f08000c;
        public static final int textView4=0x7f080021;
        public static final int textView5=0x7f080026;
        public static final int totalPrice2=0x7f080033;
        public static final int totalPrice3=0x7f080034;
        public static final int webView1=0x7f080000;
    }
    public static final class layout {
        public static final int act_websit=0x7f030000;
        public static final int login=0x7f030001;
        public static final int menu=0x7f030002;
        public static final int menu_cook=0x7f030003;
        public static final int menu_cook_item=0x7f030004;
        public static final int menu_info=0x7f030005;
        public static final int menu_info2=0x7f030006;
        public static final int menu_item1=0x7f030007;
        public static final int menu_item2=0x7f030008;
        public static final int menu_item3=0x7f030009;
        public static final int menu_list1_item=0x7f03000a;
        public static final int menu_list2_item=0x7f03000b;
        public static final int menu_list3_item=0x7f03000c;
        public static final int menu_tc=0x7f03000d;
        public static final int menu_tc_item=0x7f03000e;
        public static final int splash=0x7f030014;
        public static final int table=0x7f03000f;
        public static final int table_change=0x7f030010;
        public static final int table_change_old=0x7f030015;
        public static final int table_item=0x7f030011;
        public static final int table_open=0x7f030012;
        public static final int welcome=0x7f030013;
    }
    public static final class menu {
        public static final int login_options=0x7f090000;
        public static final int options=0x7f090001;
    }
    public static final class string {
        public static final int action_background=0x7f050002;
        public static final int action_login=0x7f050003;
        public static final int action_quit=0x7f050001;
        public static final int app_name=0x7f050000;
    }
    public static final class style {
        public static final int Theme=0x7f060000;
        public static final int sCheckBox=0x7f060003;
        public static final int sEditText=0x7f060002;
        public static final int sListView=0x7f060004;
        public static final int title_text=0x7f060001;
    }
    public static final class xml {
        public static final int setting=0x7f040000;
    }
}
