/*
 * Chooses a template name for each card and builds the matching row item view from a template
 * name. getTemplateName asks the registered custom factories first and falls back to
 * pickDefaultTemplate. decorateTemplateName then adds an "R_" prefix for round shapes and may wrap
 * the name as "outer,inner". createItemView likewise tries custom factories before handing the
 * item's tag string to createPosterView, which parses that format and builds a proxy view around a
 * recursively built inner poster. The custom factory list is static, so every caller shares the
 * same registrations, and they are asked in registration order.
 */
package com.lib.baseView.rowview.templete;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.lib.baseView.rowview.templete.custom.CustomTemplateFactory;
import com.lib.baseView.rowview.templete.poster.AccountcenterPosterView;
import com.lib.baseView.rowview.templete.poster.CarouselPosterView;
import com.lib.baseView.rowview.templete.poster.GifPosterView;
import com.lib.baseView.rowview.templete.poster.InterestRecommendPosterView;
import com.lib.baseView.rowview.templete.poster.KidsRecentPosterView;
import com.lib.baseView.rowview.templete.poster.LayerPosterView;
import com.lib.baseView.rowview.templete.poster.TagPosterView;
import com.lib.baseView.rowview.templete.poster.TitleCenterPosterView;
import com.lib.baseView.rowview.templete.poster.TitlePosterView;
import com.lib.baseView.rowview.templete.poster.base.PosterView;
import com.lib.baseView.rowview.templete.poster.base.ShortVideoMultiProxyView;
import com.lib.baseView.rowview.templete.poster.base.ShortVideoProxyView;
import com.lib.baseView.rowview.templete.poster.base.TitleUnderProxyView;
import com.lib.card.model.CardItem;
import com.lib.card.model.CardViewItem;
import com.lib.card.model.ModuleInfo;
import com.lib.util.CollectionUtils;
import com.quadarix.rowreuse.base.IRowItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * 用以输出宫格的ItemView
 */
public class PosterTemplateFactory {

    /**
     * createPosterView compares against these values, but decorateTemplateName writes the proxy
     * prefixes "shortVideo", "shortVideoMulti", "titleUnder" and "titleCenter" as literals, so
     * changing one of these constants alone leaves the written names unchanged.
     */
    public static final String TEMPLATE_TITLE = "title";
    public static final String TEMPLATE_TITLE_UNDER = "titleUnder";
    public static final String TEMPLATE_TITLE_CENTER = "titleCenter";
    public static final String TEMPLATE_TAG = "tag";
    public static final String TEMPLATE_GIF = "gif";
    public static final String TEMPLATE_CAROUSEL = "carousel";
    public static final String TEMPLATE_LAYER = "layer";
    public static final String TEMPLATE_INTEREST_RECOMMEND = "interestRecommend";
    public static final String TEMPLATE_ACCOUNTCENTER = "accountcenter";
    public static final String TEMPLATE_RECENTLY_WATCHED_KIDS = "recentlyWatchedKids";
    public static final String TEMPLATE_SHORT_VIDEO = "shortVideo";
    public static final String TEMPLATE_SHORT_VIDEO_MULTI = "shortVideoMulti";
    public static final String TEMPLATE_DEFAULT = "default";

    /**
     * A plain ArrayList with no synchronization; registerFactory keeps it free of entries that are
     * equal to one already registered.
     */
    private static List<CustomTemplateFactory> customFactories = new ArrayList<>();

    /**
     * 根据模块信息和数据信息决定当前的图片模版
     */
    public static String getTemplateName(ModuleInfo module, CardViewItem viewItem) {
        String template = null;
        // The first factory in registration order that returns a non-empty name decides, and later
        // factories are not asked.
        if (customFactories != null && customFactories.size() > 0) {  //有自定义的模版引擎
            for (CustomTemplateFactory templateFactory : customFactories) {
                String name = templateFactory.getTemplateName(module, viewItem);
                if (!TextUtils.isEmpty(name)) {
                    template = name;
                    break;
                }
            }
        }

        // An empty string from a custom factory is skipped in the loop, so template stays null
        // only when no factory answered.
        if (template == null) {
            template = pickDefaultTemplate(module, viewItem);
        }
        // Decoration applies to names from custom factories as well as to default names.
        return decorateTemplateName(module, template);
    }

    /**
     * 根据当前卡片的状态来决定其默认模版类型
     */
    public static String pickDefaultTemplate(ModuleInfo module, CardViewItem viewItem) {
        // viewItem must be non-null; a null card yields "default".
        CardItem item = viewItem.card;
        String templateName = null;
        if (null != item) {
            // The order of checks sets priority: a gif URL beats sub-cards, sub-cards beat child
            // items, and those beat valid content and then the sticky, mark, tag-icon and update
            // flags. Sub-cards with styleType "playerListLayout" skip the carousel and fall
            // through to the later checks. Example: a card with both gifUrl and subCards gets
            // "gif".
            if (!TextUtils.isEmpty(item.gifUrl)) {
                templateName = TEMPLATE_GIF;
            } else if (!CollectionUtils.isEmpty(item.subCards)
                    && !"playerListLayout".equals(item.styleType)) {
                templateName = TEMPLATE_CAROUSEL;
            } else if (!CollectionUtils.isEmpty(item.childItems)) {
                templateName = TEMPLATE_LAYER;
            } else if (viewItem.hasValidContent()) {
                templateName = TEMPLATE_TITLE;
            } else if (viewItem.isSticky()
                    || viewItem.hasMarkCode()
                    || viewItem.hasTagIcon()
                    || viewItem.hasUpdateInfo()) {
                templateName = TEMPLATE_TAG;
            } else {
                templateName = TEMPLATE_DEFAULT;
            }
            if (TextUtils.isEmpty(templateName)) {
                templateName = TEMPLATE_DEFAULT;
            }
        } else {
            templateName = TEMPLATE_DEFAULT;
        }
        return templateName;
    }

    /**
     * Builds the composite name parsed by createPosterView. Example: shapeType 6 with "title"
     * gives "R_title", then "titleUnder,R_tag". A null name becomes "default".
     */
    private static String decorateTemplateName(ModuleInfo module, String normalTemplateName) {
        if (normalTemplateName == null) {
            normalTemplateName = TEMPLATE_DEFAULT;
        }
        String templateName = normalTemplateName;
        // Shape 6 gets both the round prefix here and the titleUnder wrapper below.
        if (module.shapeType == 1 || module.shapeType == 6) { //圆形图
            templateName = "R_" + templateName;
        }
        // Shapes 4, 7, 5 and 6 wrap the name as "proxy,inner", where the inner part becomes the
        // poster shown inside the proxy view.
        if (4 == module.shapeType) {
            // Inside these three proxies a title poster is swapped for a tag poster. Shape 3 keeps
            // the inner name as is, and createPosterView builds a TitleCenterPosterView without
            // reading the inner part.
            String tag = "shortVideo," + mapTitleToTag(templateName);
            templateName = tag;
        } else if (7 == module.shapeType) {
            String tag = "shortVideoMulti," + mapTitleToTag(templateName);
            templateName = tag;
        } else if (5 == module.shapeType || 6 == module.shapeType) {
            String tag = "titleUnder," + mapTitleToTag(templateName);
            templateName = tag;
        } else if (3 == module.shapeType) {
            templateName = "titleCenter," + templateName;
        }
        return templateName;
    }

    /**
     * 将title或R_title模板换成对应的tag或R_tag模板
     */
    private static String mapTitleToTag(String templateName) {
        // Only exact "title" and "R_title" are replaced; every other name passes through
        // unchanged.
        String tag = templateName;
        if (TEMPLATE_TITLE.equals(tag)) {
            tag = TEMPLATE_TAG;
        } else if ("R_title".equals(tag)) {
            tag = "R_tag";
        }
        return tag;
    }

    /**
     * A custom factory returning non-null wins; otherwise the view is built from the item's stored
     * template name.
     */
    public static IRowItemView<CardViewItem> createItemView(ViewGroup container, CardViewItem data) {
        IRowItemView<CardViewItem> itemView = null;
        // Factories are asked here separately from getTemplateName, so a factory may supply a
        // template name without supplying a view, or the reverse.
        if (customFactories != null && customFactories.size() > 0) {  //有自定义的模版引擎
            for (CustomTemplateFactory templateFactory : customFactories) {
                itemView = templateFactory.createView(container, data);
                if (itemView != null) {
                    break;
                }
            }
        }

        if (itemView == null) {
            // A null tag becomes "default" in createPosterView.
            itemView = createPosterView(container, data.getTag());
        }
        return itemView;
    }

    /**
     * Parses "[R_]outer[,inner]". The "R_" prefix is stripped only from the front of the whole
     * string, so in "titleUnder,R_tag" the inner "R_" is handled by the recursive call for the
     * inner view.
     */
    public static IRowItemView<CardViewItem> createPosterView(ViewGroup container, String templateName) {
        if (templateName == null) {
            templateName = TEMPLATE_DEFAULT;
        }

        IRowItemView<CardViewItem> view;
        boolean hasRound = false;

        // Example: "R_tag" becomes "tag" with hasRound true and gives a round TagPosterView.
        // "titleUnder,R_tag" has no leading prefix, so the proxy gets hasRound false, and the
        // recursive call sees "R_tag".
        if (templateName.startsWith("R_")) {
            templateName = templateName.substring(2);
            hasRound = true;
        }
        // Inner name defaults to "default" when there is no comma; only the first two comma parts
        // are used.
        String nextItemTemplateName = TEMPLATE_DEFAULT; //副模版
        if (templateName != null && templateName.contains(",")) {
            String[] nameArray = templateName.split(",");
            templateName = nameArray[0];
            nextItemTemplateName = nameArray[1];
        }

        if (TEMPLATE_TITLE.equals(templateName)) {
            view = new TitlePosterView(container.getContext());
        } else if (TEMPLATE_TAG.equals(templateName)) {
            view = new TagPosterView(container.getContext());
        } else if (TEMPLATE_DEFAULT.equals(templateName)) {
            view = new PosterView(container.getContext());
        } else if (TEMPLATE_GIF.equals(templateName)) {
            view = new GifPosterView(container.getContext());
        } else if (TEMPLATE_CAROUSEL.equals(templateName)) {
            view = new CarouselPosterView(container.getContext());
        } else if (TEMPLATE_LAYER.equals(templateName)) {
            view = new LayerPosterView(container.getContext());
        } else if (TEMPLATE_INTEREST_RECOMMEND.equals(templateName)) {
            view = new InterestRecommendPosterView(container.getContext());
        } else if (TEMPLATE_RECENTLY_WATCHED_KIDS.equals(templateName)) {
            view = new KidsRecentPosterView(container.getContext());
        } else if (TEMPLATE_ACCOUNTCENTER.equals(templateName)) {
            view = new AccountcenterPosterView(container.getContext());
        } else if (TEMPLATE_SHORT_VIDEO.equals(templateName)) {
            // The inner part never contains a comma, so proxies nest at most one level deep.
            ShortVideoProxyView proxy = new ShortVideoProxyView(container.getContext());
            // Recursion builds the inner poster from the part after the comma, with its own round
            // flag.
            proxy.attachPosterView(createPosterView(container, nextItemTemplateName));
            view = proxy;
        } else if (TEMPLATE_SHORT_VIDEO_MULTI.equals(templateName)) {
            ShortVideoMultiProxyView proxy = new ShortVideoMultiProxyView(container.getContext());
            proxy.attachPosterView(createPosterView(container, nextItemTemplateName));
            view = proxy;
        } else if (TEMPLATE_TITLE_UNDER.equals(templateName)) {
            TitleUnderProxyView proxy = new TitleUnderProxyView(container.getContext());
            proxy.attachPosterView(createPosterView(container, nextItemTemplateName));
            view = proxy;
        } else if (TEMPLATE_TITLE_CENTER.equals(templateName)) {
            view = new TitleCenterPosterView(container.getContext());
        } else {
            // Unknown names fall back to a plain PosterView rather than failing.
            view = new PosterView(container.getContext());
        }
        // The round flag is applied only to PosterView subclasses; proxy views pass it on solely
        // through their inner view.
        if (view instanceof PosterView) {
            ((PosterView) view).setCircle(hasRound);
        }
        return view;
    }

    /**
     * 注册自定义的TemplateFactory
     */
    public static void registerFactory(CustomTemplateFactory factory) {
        // contains uses equals, so registering an equal factory again keeps a single entry in its
        // original position.
        if (!customFactories.contains(factory)) {
            customFactories.add(factory);
        }
    }

    /**
     * 注销自定义的TemplateFactory
     */
    public static void unregisterFactory(CustomTemplateFactory factory) {
        // Unregistering a factory that was never registered changes nothing.
        if (customFactories.contains(factory)) {
            customFactories.remove(factory);
        }
    }
}
