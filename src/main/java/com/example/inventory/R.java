package com.example.inventory;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static final int black=0x7f050021;
    public static final int purple_200=0x7f05023b;
    public static final int purple_500=0x7f05023c;
    public static final int purple_700=0x7f05023d;
    public static final int teal_200=0x7f05024b;
    public static final int teal_700=0x7f05024c;
    public static final int white=0x7f050252;
  }

  public static final class dimen {
    private dimen() {}

    public static final int fab_margin=0x7f060092;
  }

  public static final class drawable {
    private drawable() {}

    public static final int header_logo=0x7f070064;
    public static final int ic_launcher_background=0x7f070067;
  }

  public static final class id {
    private id() {}

    public static final int FirstFragment=0x7f080005;
    public static final int SecondFragment=0x7f08000d;
    public static final int action_FirstFragment_to_SecondFragment=0x7f080035;
    public static final int action_SecondFragment_to_FirstFragment=0x7f080036;
    public static final int action_new=0x7f080047;
    public static final int action_settings=0x7f080048;
    public static final int appBarLayout=0x7f080056;
    public static final int buttonScan=0x7f08006a;
    public static final int buttonSend=0x7f08006b;
    public static final int button_first=0x7f08006c;
    public static final int button_second=0x7f08006d;
    public static final int input=0x7f0800e4;
    public static final int inputQuantity=0x7f0800e5;
    public static final int inputText=0x7f0800e6;
    public static final int nav_graph=0x7f080134;
    public static final int password=0x7f080154;
    public static final int quantityText=0x7f08015f;
    public static final int server=0x7f080181;
    public static final int textPassword=0x7f0801bd;
    public static final int textServer=0x7f0801be;
    public static final int textUser=0x7f0801c3;
    public static final int textview_first=0x7f0801cd;
    public static final int textview_second=0x7f0801ce;
    public static final int toolbar2=0x7f0801d4;
    public static final int user=0x7f0801e5;
    public static final int viewInput=0x7f0801e7;
  }

  public static final class layout {
    private layout() {}

    public static final int activity_main=0x7f0b001c;
    public static final int content_main=0x7f0b001d;
    public static final int fragment_first=0x7f0b002e;
    public static final int fragment_second=0x7f0b002f;
    public static final int input_dialog=0x7f0b0030;
  }

  public static final class menu {
    private menu() {}

    public static final int menu_main=0x7f0c0002;
  }

  public static final class mipmap {
    private mipmap() {}

    public static final int ic_launcher=0x7f0d0000;
    public static final int ic_launcher_foreground=0x7f0d0001;
    public static final int ic_launcher_round=0x7f0d0002;
  }

  public static final class navigation {
    private navigation() {}

    public static final int nav_graph=0x7f0e0000;
  }

  public static final class string {
    private string() {}

    public static final int Test=0x7f100000;
    public static final int action_new=0x7f10001c;
    public static final int action_settings=0x7f10001d;
    public static final int app_name=0x7f10001f;
    public static final int are_you_sure=0x7f100021;
    public static final int cancel=0x7f100024;
    public static final int confirm=0x7f10002a;
    public static final int error=0x7f10002b;
    public static final int error_message=0x7f10002d;
    public static final int first_fragment_label=0x7f100031;
    public static final int hello_first_fragment=0x7f100032;
    public static final int hello_second_fragment=0x7f100033;
    public static final int next=0x7f10008a;
    public static final int ok=0x7f10008b;
    public static final int password=0x7f10008c;
    public static final int previous=0x7f100092;
    public static final int scan=0x7f100093;
    public static final int second_fragment_label=0x7f100095;
    public static final int send=0x7f100096;
    public static final int sendok=0x7f100097;
    public static final int settingsave=0x7f100098;
    public static final int settingscancel=0x7f100099;
    public static final int settingsmessage=0x7f10009a;
    public static final int settingstitle=0x7f10009b;
    public static final int username=0x7f10009d;
  }

  public static final class style {
    private style() {}

    public static final int Theme_Inventory=0x7f1101f4;
    public static final int Theme_Inventory_AppBarOverlay=0x7f1101f5;
    public static final int Theme_Inventory_NoActionBar=0x7f1101f6;
    public static final int Theme_Inventory_PopupOverlay=0x7f1101f7;
  }
}
