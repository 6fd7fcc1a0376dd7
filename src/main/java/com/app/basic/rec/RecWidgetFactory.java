/*
 * Decides which recommendation widget each card row uses, then builds that widget. chooseViewType
 * writes a type key onto a CardViewItem. It uses the card's styleType first, or else the module's
 * shapeType followed by content overrides for gif, nested children and carousel sub-cards.
 * createWidget then reads the item's tag and builds the matching widget, handing ad rows to
 * AdOperationUtil. hasCarouselData is a separate check on a whole table item, and all members are
 * static with no state beyond the constant keys.
 */
package com.app.basic.rec;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.app.basic.rec.widget.RecCarouselPosterWidget;
import com.app.basic.rec.widget.RecCircleWidget;
import com.app.basic.rec.widget.RecGifWidget;
import com.app.basic.rec.widget.RecHorizontalWidget;
import com.app.basic.rec.widget.RecKidsShortWidget;
import com.app.basic.rec.widget.RecListWidget;
import com.app.basic.rec.widget.RecNestWidget;
import com.app.basic.rec.widget.RecPlayNoTitleWidget;
import com.app.basic.rec.widget.RecPlayWidget;
import com.app.basic.rec.widget.RecTextWidget;
import com.app.basic.rec.widget.RecVSListWidget;
import com.app.basic.rec.widget.RecVerticalWidget;
import com.lib.ad.util.AdOperationUtil;
import com.lib.card.model.CardViewItem;
import com.lib.card.model.ModuleInfo;
import com.lib.card.model.TableItemInfo;
import com.lib.util.CollectionUtils;
import com.quadarix.rowreuse.base.IRowItemView;

public class RecWidgetFactory {

    /**
     * Type keys written by chooseViewType and compared in createWidget, so a string changed here
     * changes both sides together.
     */
    public static final String TYPE_CIRCLE = "circle";
    public static final String TYPE_HORIZONTAL = "horizontal";
    public static final String TYPE_VERTICAL = "vertical";
    public static final String TYPE_SMALL_HORIZONTAL = "smallHorizontal";
    public static final String TYPE_NEST = "nest";
    public static final String TYPE_GIF = "gif";
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_PLAYER = "player";
    public static final String TYPE_PLAYER_NO_TITLE = "playerNoTitle";
    public static final String TYPE_PLAYER_LIST = "player_list";
    public static final String TYPE_RACE = "race";
    public static final String TYPE_CAROUSEL = "carousel";

    /**
     * 判断是否需要使用carousel类型
     */
    public static boolean hasCarouselData(TableItemInfo data) {
        // 一个tableitem 有carousel的都放在第一个module 第一行中
        if (!CollectionUtils.isEmpty(data.modules.get(0).elements.get(0).card.subCards)) {
            // Only the first element of the first module is examined, and both lists must be
            // non-empty before this call, since get(0) is used without a size check.
            return true;
        }
        return false;
    }

    /**
     * Known layoutType strings map to player or race types directly and skip the content-based
     * overrides in addExtraTypes.
     */
    public static void chooseViewType(ModuleInfo module, CardViewItem viewItem) {
        // A null or empty styleType goes straight to the shape-based choice, and any non-empty
        // value not listed below reaches the same path through the final else.
        if (TextUtils.isEmpty(viewItem.card.styleType)) {
            chooseDefaultViewType(module, viewItem);
        } else {
            // For example, styleType "smallVideoList" yields playerNoTitle and "fightListLayout"
            // yields race. These branches never call addExtraTypes, so a gifUrl or childItems on
            // such a card does not change the type.
            if ("smallVideoList".equals(viewItem.card.styleType)) {
                viewItem.setUniqueKey(RecWidgetFactory.TYPE_PLAYER_NO_TITLE);
            } else if ("smallVideoNoList".equals(viewItem.card.styleType)) {
                viewItem.setUniqueKey(RecWidgetFactory.TYPE_PLAYER);
            } else if ("fightListLayout".equals(viewItem.card.styleType)) {
                viewItem.setUniqueKey(RecWidgetFactory.TYPE_RACE);
            } else if ("playerListLayout".equals(viewItem.card.styleType)) {
                viewItem.setUniqueKey(RecWidgetFactory.TYPE_PLAYER_LIST);
            } else {
                chooseDefaultViewType(module, viewItem);
            }
        }
    }


    private static void chooseDefaultViewType(ModuleInfo module, CardViewItem viewItem) {
        // shapeType 0, 2 and any unlisted value all give horizontal, and 1 and 6 both give circle.
        // For example, shapeType 5 gives vertical, while shapeType 7 falls to the default and
        // gives horizontal.
        switch (module.shapeType) {
            case 0:
                viewItem.setUniqueKey(RecWidgetFactory.TYPE_HORIZONTAL);
                break;

            case 1:
                viewItem.setUniqueKey(RecWidgetFactory.TYPE_CIRCLE);
                break;

            case 2:
                viewItem.setUniqueKey(RecWidgetFactory.TYPE_HORIZONTAL);
                break;

            case 3:
                viewItem.setUniqueKey(RecWidgetFactory.TYPE_TEXT);
                break;

            case 4:
                viewItem.setUniqueKey(RecWidgetFactory.TYPE_SMALL_HORIZONTAL);
                break;

            case 5:
                viewItem.setUniqueKey(RecWidgetFactory.TYPE_VERTICAL);
                break;

            case 6:
                viewItem.setUniqueKey(RecWidgetFactory.TYPE_CIRCLE);
                break;

            // 9999 marks an ad row, built by createWidget through AdOperationUtil.
            case 9999:
                // This literal is not one of the TYPE constants, so it must be kept identical to
                // the string compared in createWidget.
                viewItem.setUniqueKey("VIEW_TYPE_AD_REC");
                break;

            default:
                viewItem.setUniqueKey(RecWidgetFactory.TYPE_HORIZONTAL);
                break;
        }

        // Runs after the shape choice so gif, nest and carousel content override it, even for the
        // ad type.
        addExtraTypes(viewItem);
    }

    /**
     * 根据内容覆盖为gif、nest或carousel类型
     */
    private static void addExtraTypes(CardViewItem viewItem) {
        // Later checks win: carousel beats nest, which beats gif, when an item has more than one.
        if (!TextUtils.isEmpty(viewItem.card.gifUrl)) {
            // Example: a shapeType 5 card with a gifUrl and two childItems is set to vertical,
            // then gif, then nest, and ends as nest.
            viewItem.setUniqueKey(RecWidgetFactory.TYPE_GIF);
        }
        if (!CollectionUtils.isEmpty(viewItem.card.childItems)) {
            viewItem.setUniqueKey(RecWidgetFactory.TYPE_NEST);
        }
        String layoutName = "";
        if (!TextUtils.isEmpty(viewItem.card.styleType)) {
            layoutName = viewItem.card.styleType;
        }
        // playerListLayout items keep their type even with carousel data, since that layout shows
        // the list itself.
        if (!CollectionUtils.isEmpty(viewItem.card.subCards) && !"playerListLayout".equals(layoutName)) {
            viewItem.setUniqueKey(RecWidgetFactory.TYPE_CAROUSEL);
        }
    }

    /**
     * Unknown or null keys fall back to a vertical widget, so every item gets a view.
     */
    public static IRowItemView<CardViewItem> createWidget(ViewGroup parent, CardViewItem viewItem) {
        // The key is read through getTag, and each branch builds a new widget from the parent's
        // context. The parent itself is passed on only to the ad helper.
        IRowItemView<CardViewItem> view;
        String recType = viewItem.getTag();
        if (TYPE_CIRCLE.equals(recType)) {
            view = new RecCircleWidget(parent.getContext());
        } else if (TYPE_HORIZONTAL.equals(recType)) {
            view = new RecHorizontalWidget(parent.getContext());
        } else if (TYPE_NEST.equals(recType)) {
            view = new RecNestWidget(parent.getContext());
        } else if (TYPE_SMALL_HORIZONTAL.equals(recType)) {
            view = new RecKidsShortWidget(parent.getContext());
        } else if (TYPE_VERTICAL.equals(recType)) {
            view = new RecVerticalWidget(parent.getContext());
        } else if (TYPE_PLAYER.equals(recType)) {
            view = new RecPlayWidget(parent.getContext());
        } else if (TYPE_PLAYER_NO_TITLE.equals(recType)) {
            view = new RecPlayNoTitleWidget(parent.getContext());
        } else if (TYPE_PLAYER_LIST.equals(recType)) {
            view = new RecListWidget(parent.getContext());
        } else if (TYPE_RACE.equals(recType)) {
            view = new RecVSListWidget(parent.getContext());
        } else if (TYPE_TEXT.equals(recType)) {
            view = new RecTextWidget(parent.getContext());
        } else if (TYPE_GIF.equals(recType)) {
            view = new RecGifWidget(parent.getContext());
        } else if (TYPE_CAROUSEL.equals(recType)) {
            view = new RecCarouselPosterWidget(parent.getContext());
        } else if ("VIEW_TYPE_AD_REC".equals(recType)) {
            // Ad rows are built by the helper from both the parent and the item, rather than by a
            // constructor taking only a context like the other branches.
            view = AdOperationUtil.createChannelAdItem(parent, viewItem);
            // If the ad helper returns null, a vertical widget takes its place so the row still
            // renders.
            if (view == null) {
                view = new RecVerticalWidget(parent.getContext());
            }
        } else {
            view = new RecVerticalWidget(parent.getContext());
        }

        // A new view is returned on every call, because nothing is cached or reused in this
        // factory.
        return view;
    }

}
