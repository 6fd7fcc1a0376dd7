/*
 * String keys and integer codes shared by the card model. The item kinds are compared against a
 * tab's action type, the layout names against a card's style type, and the shape codes are what
 * the shape-type mapping returns.
 */
package com.lib.card.model;

public class ContentConstants {

    public static final String launcherImage= "launcherImg";

    /**
     * A tab whose actionType equals buttonKind has its title checked differently, and its modules
     * are not checked at all.
     */
    public interface ItemKinds {
        String tabKind = "tab";
        String buttonKind = "button";
    }

    public interface LayoutNames {
        /**
         * Parsing compares playerLayout and smallVideoLayout against each card's styleType; every
         * player card is then merged into one element.
         */
        String todayTaskLayout = "todayTaskLayout";
        String fightLayout = "fightListLayout";
        String playerLayout = "playerListLayout";
        String smallVideoLayout = "smallVideoList";
        String smallVideoNoLayout = "smallVideoNoList";
        String accountMessageLayout = "accountMessagelayout";
        String settingLayout = "settinglayout";
    }

    public  interface BackgroundKeys {
        String backgroundImage = "backgroundImg";
    }

    public  interface DataTypes {
        int typeZero = 0;
        int typeOne = 1;
        int typeTwo = 2;
        int typeThree = 3;
    }

    public  interface ShapeTypes {
        int kindZero = 0;
        int kindOne = 1;
        int kindTwo = 2;
        int kindThree = 3;
        int kindFour = 4;
        int kindFive = 5;
        int kindSix = 6;
        int kindSeven = 7;
    }

    public  interface LayoutModes {
        int modeZero = 0;
        int modeOne = 1;
        int modeTwo = 2;
        int modeThree = 3;
    }
}
