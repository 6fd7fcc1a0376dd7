/*
 * Maps the server's data-type and shape-type strings to integer codes, and checks a parsed
 * PageInfo, pruning tabs and modules with missing data. getInstance lazily creates the one shared
 * instance. ModuleInfo calls the mapping methods while parsing. checkPageData removes bad entries
 * in stages and reports whether anything usable is left.
 */
package com.lib.card.model;

import android.text.TextUtils;

import com.lib.service.Logger;
import com.lib.util.DeviceInfo;

import java.util.ArrayList;

public class TableDataHelper {
    private static final String TAG = "TableDataHelp";

    private TableDataHelper() {
    }

    public static TableDataHelper instance;

    /**
     * The second null check runs under the class lock, so two threads racing past the first check
     * do not each create an instance.
     */
    public static TableDataHelper getInstance() {
        if (instance == null) {
            synchronized (TableDataHelper.class) {
                if (instance == null) {
                    instance = new TableDataHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 对后台返回的数据进行检测
     *
     * @return 数据完整，返回true
     */
    public synchronized boolean checkPageData(PageInfo pageInfo, int include, boolean checkTitle) {
        // The stages run in order: untitled tabs (only when checkTitle), tabs with no modules,
        // modules failing checkModule, then tabs left empty. It returns false whenever a stage
        // leaves no tabs; include is the width limit passed to checkModule.
        boolean returnValue = true;
        boolean isMainThread = DeviceInfo.isMainThread();
        // It throws rather than returns, so callers must run it on a worker thread.
        if (isMainThread) {
            throw new RuntimeException("can not run in main Thread");
        }

        // faultTolerant is set only at the end of a passing check, so a later call on the same
        // page returns true at once.
        if (pageInfo.faultTolerant) {
            Logger.getInstance().log(TAG, "checkData: has faulttolerance");
            return true;
        }
        if (pageInfo.modules.size() == 0) {
            Logger.getInstance().log(TAG, "checkData: tables is zero");
            return false;
        }

        ArrayList<TableItemInfo> problemTables = new ArrayList<TableItemInfo>();
        if (checkTitle) {
            for (TableItemInfo tableItemInfo : pageInfo.modules) {
                // Non-button tabs need a title. A button tab fails only when its title is empty
                // and either image URL is empty, so an untitled button with both URLs passes.
                if (tableItemInfo.actionType == null || !tableItemInfo.actionType.equals(ContentConstants.ItemKinds.buttonKind)) {
                    if (TextUtils.isEmpty(tableItemInfo.title)) {
                        Logger.getInstance().log(TAG, "checkData：table name is null");
                        problemTables.add(tableItemInfo);
                    }
                } else {
                    if (TextUtils.isEmpty(tableItemInfo.title)
                        && (TextUtils.isEmpty(tableItemInfo.defaultUrl) || TextUtils.isEmpty(tableItemInfo.focusUrl))) {
                        problemTables.add(tableItemInfo);
                        Logger.getInstance().log(TAG, "checkData：table name is error");
                    }
                }
            }
        }

        // If every tab failed, it returns before removing anything, so the page keeps all its
        // tabs. With checkTitle false the list is empty, and an empty page has already returned
        // above.
        if (problemTables.size() == pageInfo.modules.size()) {
            Logger.getInstance().log(TAG, "checkData: all table name is null");
            return false;
        }

        pageInfo.removeModules(problemTables);

        // 去掉不完整的tab
        problemTables = new ArrayList<TableItemInfo>();
        for (TableItemInfo tableItemInfo : pageInfo.modules) {

            if (tableItemInfo.modules.size() == 0) {
                problemTables.add(tableItemInfo);
            }
        }

        if (problemTables.size() > 0) {
            pageInfo.removeModules(problemTables);
        }

        // 检测table中是否有数据
        if (pageInfo.modules.size() == 0) {
            Logger.getInstance().log(TAG, "checkData: all page has not module");
            return false;
        }

        ArrayList<ModuleInfo> problemModule = null;
        ArrayList<TableItemInfo> problemTable = new ArrayList<TableItemInfo>();

        // Modules of button tabs are never checked, counted or removed.
        for (TableItemInfo tableItemInfo : pageInfo.modules) {
            if (ContentConstants.ItemKinds.buttonKind.equals(tableItemInfo.actionType)) {
                continue;
            }
            problemModule = new ArrayList<ModuleInfo>();
            for (ModuleInfo module : tableItemInfo.modules) {
                // Counts every module visited, including data type 1 modules and modules that are
                // removed below.
                pageInfo.recommendCount++;
                // dataType 1 ("recommand") is not checked
                if ((module.dataType != 1)
                    && !checkModule(module, include)) {

                    Logger.getInstance().log(TAG, "checkData problem module name:" + module.title);
                    problemModule.add(module);
                }
            }
            if (problemModule.size() > 0) {
                // Failed modules are removed after the loop, not inside it, because the loop
                // iterates the same vector.
                pageInfo.removeAllFrom(tableItemInfo.modules, problemModule);
            }

            if (tableItemInfo.modules.size() == 0) {
                problemTable.add(tableItemInfo);
            }
        }

        if (problemTable.size() > 0) {
            pageInfo.removeModules(problemTable);

            if (pageInfo.modules.size() == 0) {
                Logger.getInstance().log(TAG, "all page has problem");
                return false;
            }
        }

        // Marks the page so a repeat call skips all checks.
        pageInfo.faultTolerant = true;
        Logger.getInstance().log(TAG, "recommendContentInfoSize:" + pageInfo.recommendCount);

        return returnValue;
    }

    /**
     * 对当前的module进行检测
     */
    private static boolean checkModule(ModuleInfo moduleInfo, int include) {
        boolean result = true;
        Logger.getInstance().log(TAG, "checkData: module name:" + moduleInfo.title);
        if (moduleInfo.elements.size() == 0) {
            result = false;
            return result;
        }

        CardViewItem elementInfo = null;
        for (int i = 0; i < moduleInfo.elements.size(); i++) {
            elementInfo = moduleInfo.elements.get(i);
            if (elementInfo == null) {
                Logger.getInstance().log("checkData", "the card elementInfo is null");
                result = false;
                return result;
            }
            // 检测layout数据
            if (elementInfo.layout != null) {
                if ((elementInfo.layout.left <= 0) || (elementInfo.layout.top <= 0)
                    || (elementInfo.layout.right + elementInfo.layout.left) > include) {
                    Logger.getInstance().log(TAG, "checkData: the card layout error");
                    result = false;
                    return result;
                }
            }
        }

        return result;
    }

    /**
     * "normal", empty and unknown values all give 0, "recommand" gives 1, "interest" gives 2 and
     * "aggregation" gives 3, matching the DataTypes values.
     */
    public int getDataType(String dataType) {
        if (TextUtils.isEmpty(dataType)) {
            return 0;
        } else if ("normal".equals(dataType)) {
            return 0;
        } else if ("interest".equals(dataType)) {
            return 2;
        } else if ("recommand".equals(dataType)) {
            return 1;
        } else if ("aggregation".equals(dataType)) {
            return 3;
        }
        return 0;
    }

    /**
     * "circular" maps to kindOne and "smallSquare" to kindTwo. Empty and unknown values give 0,
     * the same as "square".
     */
    public int getShapeType(String shapeType) {
        if (TextUtils.isEmpty(shapeType)) {
            return 0;
        } else if ("square".equals(shapeType)) {
            return ContentConstants.ShapeTypes.kindZero;
        } else if ("smallSquare".equals(shapeType)) {
            return ContentConstants.ShapeTypes.kindTwo;
        } else if ("circular".equals(shapeType)) {
            return ContentConstants.ShapeTypes.kindOne;
        } else if ("textsquare".equals(shapeType)) {
            return ContentConstants.ShapeTypes.kindThree;
        } else if ("shortVideo".equals(shapeType)) {
            return ContentConstants.ShapeTypes.kindFour;
        } else if ("squareTitleEnd".equals(shapeType)) {
            return ContentConstants.ShapeTypes.kindFive;
        } else if ("circularTitleEnd".equals(shapeType)) {
            return ContentConstants.ShapeTypes.kindSix;
        }
        return 0;
    }
}
