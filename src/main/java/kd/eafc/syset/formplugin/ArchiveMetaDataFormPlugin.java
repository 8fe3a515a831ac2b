/*
 * Shows a form with a custom tree control and a tab container in which an embedded list of
 * eafc_archive_metadata records is displayed. Before binding, it builds a menu tree from the
 * category scheme, stores the tree (Base64) and the first leaf's id in the page cache, pushes the
 * tree to the custom control and shows business-type data in the first tab. Tree clicks and
 * collapse changes come back as custom events. A new selection updates the cached node and
 * re-shows the list in the current tab. Selecting a tab re-shows the list with data type "1" for
 * eafc_tabpageap and "2" for any other tab. All state shared between events lives in the page
 * cache under the key constants below.
 */
package kd.eafc.syset.formplugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IPageCache;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.eafc.common.category.CategoryManagerHelper;
import kd.eafc.common.category.CategoryScheme;
import kd.eafc.common.category.ManagementStandard;
import kd.eafc.common.dto.tree.TidyMenuTreeCategoryDto;
import kd.eafc.common.enums.BillTypeEnum;
import kd.eafc.common.helper.TidyMenuTreeCategoryHelper;
import kd.eafc.common.plugin.AbstractCommonFormPlugin;
import kd.eafc.common.util.PageUtils;
import kd.eafc.common.util.StringUtil;
import kd.eafc.syset.dto.TidyMenuTreeMenuDto;

public class ArchiveMetaDataFormPlugin extends AbstractCommonFormPlugin implements TreeNodeClickListener, TabSelectListener {
    /**
     * Page cache key for the id of the selected tree node; getSelectMenuDto resolves it against
     * the cached tree.
     */
    public static final String CURRENT_TREE_NODE_CACHE = "EAFC_CURRENT_TREE_NODE_CACHE";
    public static final String CURRENT_TAB_NODE_CACHE = "CURRENT_TAB_NODE_CACHE";
    /**
     * Page cache key for the whole menu tree serialized to Base64, written by initMenu and read
     * back on every lookup and custom event.
     */
    public static final String TREE_BASE64_CACHE = "EAFC_TREE_BASE64_CACHE";
    /**
     * Page cache key for the Base64 category scheme, filled lazily by getCategorySchemeCache.
     */
    private static final String CATEGORY_SCHEME_CACHE_KEY = "CategoryScheme_CACHE_KEY";
    public static final String PREV_TAB_KEY_CACHE = "PREV_TAB_KEY_CACHE";

    private static final String TAB_CALL_BACK_KEY = "Tab_Call_Back_KEY"; // 回调返回
    /**
     * Used as a custom parameter name, carrying the tab descriptor's name, when a child list page
     * is opened in getCachePageId.
     */
    public static final String FILTER_UNIQUE_ID_FORM_CACHE = "FILTER_UNIQUE_ID_CACHE";
    /**
     * Values compared with the eafc_data_type field; ArchiveMetaDataListPlugin also reads the
     * archive value to adjust its toolbar.
     */
    public static final String EAFC_DATA_TYPE_BUSINESS = "1";
    public static final String EAFC_DATA_TYPE_ARCHIVE = "2";
    /**
     * Page cache key for the collapsed tree node ids, kept as JSON array text.
     */
    public static final String CURRENT_TREE_COLLAPSE_CACHE = "EAFC_CURRENT_TREE_COLLAPSE_CACHE";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this listener tabSelected never fires and switching tabs would not refresh the
        // list.
        Tab tab = this.getControl("eafc_tabap");
        tab.addTabSelectListener(this);

    }

    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {

        // The tab key is cached before showing so that a later tree click re-shows the list in the
        // same tab; eafc_tabpageap shows business data ("1") and every other tab shows archived
        // data ("2").
        String tabKey = tabSelectEvent.getTabKey();
        IPageCache pageCache = this.getView().getPageCache();
        pageCache.put(CURRENT_TAB_NODE_CACHE, tabKey);
        if("eafc_tabpageap".equals(tabKey)) updateShowForm(tabKey, EAFC_DATA_TYPE_BUSINESS);
        else updateShowForm(tabKey, EAFC_DATA_TYPE_ARCHIVE);
    }



    @Override
    protected List<String> getListenerCustomKeys() {
        return new ArrayList<>();
    }

    /**
     * initMenu must run first: updateShowForm finds the selected node through the tree and node id
     * that initMenu writes to the page cache.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        // 初始化树
        this.initMenu();
        // 初始化列表列表
        this.updateShowForm("eafc_tabpageap", EAFC_DATA_TYPE_BUSINESS);

    }

    /**
     * Deserializes the full tree from the page cache on each call and searches it for the cached
     * node id. It returns null when that id is absent or the tree is empty.
     */
    public TidyMenuTreeMenuDto getSelectMenuDto() {
        String nodeId = this.getView().getPageCache().get(CURRENT_TREE_NODE_CACHE);
        List<TidyMenuTreeMenuDto> treeMenu = (List<TidyMenuTreeMenuDto>) PageUtils.getPageCacheSerOrElse(this.getView().getPageCache(), TREE_BASE64_CACHE, new ArrayList<TidyMenuTreeMenuDto>());
        return getTreeMenuById(treeMenu, nodeId);
    }

    /**
     * Depth-first, pre-order search that returns the first node whose id equals selectId, or null.
     * For a tree A[B, C] searched for C, A does not match, the search descends into [B, C], B
     * fails and C is returned.
     */
    public static TidyMenuTreeMenuDto getTreeMenuById(List<TidyMenuTreeMenuDto> tidyMenuTreeMenuDtos, String selectId) {

        for (TidyMenuTreeMenuDto menuDto : tidyMenuTreeMenuDtos) {
            List<TidyMenuTreeMenuDto> children = menuDto.getChildren();
            if (StringUtils.equals(menuDto.getId(), selectId)) {
                return menuDto;
            } else {
                if (children != null && !children.isEmpty()) {
                    TidyMenuTreeMenuDto treeMenuById = getTreeMenuById(children, selectId);
                    if (treeMenuById != null) return treeMenuById;
                }
            }
        }
        return null;
    }


    /**
     * Opens a bos_list of eafc_archive_metadata inside the container named by tabKey, so it takes
     * the place of whatever that container showed.
     */
    private void updateShowForm(String tabKey, String dataType) {
        TidyMenuTreeMenuDto currentMenuDto = getSelectMenuDto();
        ListShowParameter lsp = new ListShowParameter();
        lsp.setBillFormId("eafc_archive_metadata");
        lsp.setFormId("bos_list");
        lsp.getOpenStyle().setShowType(ShowType.InContainer);
        lsp.getOpenStyle().setTargetKey(tabKey);
        ListFilterParameter listFilterParameter = new ListFilterParameter();
        List<QFilter> listFilter = new ArrayList<>();

        // With no selected node nothing is shown and the container keeps its previous content.
        if (currentMenuDto == null) return;
        // For dataType "1" and a node whose busId is 42, the list gets eafc_business_type = 42 and
        // eafc_data_type = "1". For "2" only eafc_data_type = "2" applies, so archived records of
        // every category are listed.
        QFilter qFilter = new QFilter("eafc_data_type", "=", dataType);
        // 非归档数据时按当前业务类型过滤
        if (!EAFC_DATA_TYPE_ARCHIVE.equals(dataType)) {
            QFilter busTypeFilter = new QFilter("eafc_business_type", "=", currentMenuDto.getBusId());
            listFilter.add(busTypeFilter);
        }
        listFilter.add(qFilter);
        listFilterParameter.setQFilters(listFilter);
        lsp.setListFilterParameter(listFilterParameter);

        // ArchiveMetaDataListPlugin reads the dataType parameter in its beforeBindData.
        lsp.setCustomParam("busType", currentMenuDto.getBusType());
        lsp.setCustomParam("busId", currentMenuDto.getBusId());
        lsp.setCustomParam("dataType", dataType);

        this.getView().showForm(lsp);
    }

    /**
     * Key under which a child page id is cached, for example busNum "B01" and tab "t1" give
     * "B01-t1". beforeSwitchMenuEvt rebuilds the same keys to remove them.
     */
    private String getChildPageKey(String busNum, String tabName) {
        return busNum + "-" + tabName;
    }

    /**
     * Returns the page id of the child list for one tab descriptor, reusing the id cached under
     * busNum-tabKey if present. Otherwise it opens the descriptor's bill entity list inside the
     * tab named by the descriptor's tab key and caches the new page's id.
     */
    public String getCachePageId(TidyMenuTreeCategoryDto tipEnum, TidyMenuTreeMenuDto currentMenuDto) {
        String pageKey = getChildPageKey(tipEnum.getBusNum(), tipEnum.getTabKey());
        String pageId = PageUtils.getChildPageIdCacheIfExist(this.getView(), pageKey);


        String menuTitle = currentMenuDto.getTitle();

        // The helper is built with the PRE_ARCHIVE group, the same one used by createMenuTree and
        // getCurrentSelectMenuEnum, so all lookups see the same descriptors.
        TidyMenuTreeCategoryHelper helper = new TidyMenuTreeCategoryHelper(new String[]{"PRE_ARCHIVE"});
        if (StringUtils.isBlank(pageId)) {
            //如果pageId为空，那么创建新的缓存
            ListShowParameter lsp = new ListShowParameter();
            lsp.setCloseCallBack(new CloseCallBack(this, TAB_CALL_BACK_KEY));
            StyleCss css = new StyleCss();
            css.setMarginLeft("-10px");
            css.setMarginRight("-10px");
            OpenStyle openStyle = lsp.getOpenStyle();
            openStyle.setInlineStyleCss(css);
            openStyle.setShowType(ShowType.InContainer);

            lsp.setFormId("bos_list");
            lsp.setShowTitle(false);
            lsp.setShowQuickFilter(false);
            lsp.setLookUp(false);

            String busNum = tipEnum.getBusNum();
            String tipNum = tipEnum.getTabKey();
            Map<String, Object> params = new HashMap<>();
            params.put(FILTER_UNIQUE_ID_FORM_CACHE, tipEnum.getName());
            params.put("CUS_TYPE", BillTypeEnum.VoucherTidyDyForm.getName());
            // The bill entity shown is the one the helper maps to this tab key and business
            // number.
            TidyMenuTreeCategoryDto tidyTipEnum = helper.getPreArchiveEnumByTabKeyBusNum(tipNum, busNum);

            String billEntityId = tidyTipEnum.getBillEntityId();
            lsp.setBillFormId(billEntityId);
            lsp.setCaption(menuTitle + "列表");

            lsp.setCustomParams(params);

            lsp.getOpenStyle().setTargetKey(tipNum);
            this.getView().showForm(lsp);
            // Caching the id makes the next call with the same descriptor return it without
            // opening another page, until beforeSwitchMenuEvt removes the entry.
            PageUtils.putChildPageIdCache(this.getView(), lsp.getPageId(), pageKey);
            pageId = lsp.getPageId();
        }
        return pageId;
    }

    /**
     * Tab descriptors for the selected node's business number. getCurrentTabsByMenu uses them to
     * decide which tabs belong to that node.
     */
    public List<TidyMenuTreeCategoryDto> getCurrentSelectMenuEnum() {
        TidyMenuTreeMenuDto menuDto = getSelectMenuDto();

        TidyMenuTreeCategoryHelper helper = new TidyMenuTreeCategoryHelper(new String[]{"PRE_ARCHIVE"});

        return helper.getPreArchiveEnumByBusNum(menuDto.getBusNum());
    }

    private void initMenu() {
        List<TidyMenuTreeMenuDto> menuTree = createMenuTree();
        // First leaf of the tree becomes the initial selection. For an empty tree this is null.
        String treeFirstMenuId = getTreeFirstMenuId(menuTree);
        this.getView().getPageCache().put(CURRENT_TREE_NODE_CACHE, treeFirstMenuId);
        // 将生成的树序列化 并保存当前页面缓存中
        this.getView().getPageCache().put(TREE_BASE64_CACHE, SerializationUtils.serializeToBase64(menuTree));
        // 将树传送到前端 并高亮第一个选项

        sendDataToCustom(menuTree, treeFirstMenuId, new JSONArray());
    }


    /**
     * Sends {treeData, selectedId, collapseIds} to the custom tree control. Each call sends the
     * whole tree, so every refresh repeats the full payload.
     */
    private void sendDataToCustom(Object data, String selectedId, JSONArray collapseIds) {

        CustomControl customControl = this.getView().getControl("eafc_customcontrolap");
        JSONObject treeData = new JSONObject();
        treeData.put("treeData", data);
        treeData.put("selectedId", selectedId);
        treeData.put("collapseIds", collapseIds);

        customControl.setData(treeData);
    }


    /**
     * Follows the first child at each level down to a leaf. For A[B[D], C] the result is D's id,
     * and a single childless root yields its own id.
     */
    public static String getTreeFirstMenuId(List<TidyMenuTreeMenuDto> tidyMenuTreeMenuDtos) {
        if (tidyMenuTreeMenuDtos == null || tidyMenuTreeMenuDtos.isEmpty()) {
            return null;
        }
        TidyMenuTreeMenuDto treeMenuDto = tidyMenuTreeMenuDtos.get(0);
        List<TidyMenuTreeMenuDto> children = treeMenuDto.getChildren();
        if (children == null || children.isEmpty()) {
            return treeMenuDto.getId();
        }
        return getTreeFirstMenuId(children);

    }

    /**
     * Builds the tree in one pass over the sorted scheme rows, attaching each node to a parent
     * that was already processed. A parent must therefore come earlier in the order. A node whose
     * parent is later or was skipped is kept in tempList but attached nowhere, so it does not
     * appear.
     */
    private List<TidyMenuTreeMenuDto> createMenuTree() {
        this.getCurrentBusinessMap();
        CategoryScheme categoryScheme = getCategorySchemeCache();

        DynamicObjectCollection categoryCollection = categoryScheme.getSortDynamicObjectCollection();
        List<TidyMenuTreeMenuDto> menuDtoList = new ArrayList<>();
        List<TidyMenuTreeMenuDto> tempList = new ArrayList<>();
        TidyMenuTreeCategoryHelper helper = new TidyMenuTreeCategoryHelper(new String[]{"PRE_ARCHIVE"});
        for (int i = 0; i < categoryCollection.size(); i++) {

            DynamicObject categoryObj = (DynamicObject) categoryCollection.get(i);

            String pid = categoryObj.getString("pid");
            String categoryType = categoryObj.getString("eafc_category_type");
            String categoryCode = categoryObj.getString("eafc_category_code");
            String id = categoryObj.getString("id");

            TidyMenuTreeMenuDto treeMenuDto = new TidyMenuTreeMenuDto(id, categoryCode);
            treeMenuDto.setBusType(categoryType);
            // The title falls back to the category's name when the row has no description.
            String title = StringUtil.isBlank(categoryObj.getString("eafc_category_description")) ? categoryObj.getString("eafc_category.name") : categoryObj.getString("eafc_category_description");
            treeMenuDto.setTitle(title);
            treeMenuDto.setBusNum(categoryObj.getString("eafc_category.number"));
            treeMenuDto.setBusId(categoryObj.getLong("eafc_category.id"));

            ManagementStandard managementStandard = categoryScheme.getManagementStandard(treeMenuDto.getBusId());

            // 有管理标准的节点：仅当其页签全部可见时才加入菜单
            if (managementStandard != null) {
                List<TidyMenuTreeCategoryDto> tipEnums = helper.getPreArchiveEnumByBusNum(treeMenuDto.getBusNum());
                // A node with a management standard is dropped unless every tab descriptor for its
                // business number is visible. allMatch on an empty list is true, so a node with no
                // descriptors is kept.
                if (!tipEnums.stream().allMatch(item -> item.isVisible())) continue;
            }

            tempList.add(treeMenuDto);

            // A blank pid or "0" marks a root node.
            if (StringUtils.isNotBlank(pid) && !"0".equals(pid)) {
                tempList.stream().filter(item -> item.getId().equals(pid)).findFirst().ifPresent(parent -> parent.addChild(treeMenuDto));
            } else {
                menuDtoList.add(treeMenuDto);
            }


        }
        return menuDtoList;
    }

    /**
     * Groups the scheme rows by eafc_category_type, collects the eafc_category.id values per group
     * and loads those objects, using the type value as the entity name. It returns type to
     * objects, or an empty map when the scheme has no rows.
     */
    private Map<String, List<DynamicObject>> getCurrentBusinessMap() {
        // 获取分类方案
        CategoryScheme categoryScheme = getCategorySchemeCache();
        DynamicObjectCollection categoryCollection = categoryScheme.getDynamicObjectCollection();

        Map<String, List<DynamicObject>> categoryDyMap = new HashMap<>();
        if (categoryCollection != null && !categoryCollection.isEmpty()) {
            // 按分类类型分组 收集所有分组的Id
            categoryCollection.stream().collect(Collectors.groupingBy(item -> item.getString("eafc_category_type"), Collectors.mapping(item -> item.getLong("eafc_category.id"), Collectors.toList()))).entrySet().forEach(entry -> {
                String key = entry.getKey();
                List<Long> value = entry.getValue();
                // 通过ids列表 加载所有分类对象
                categoryDyMap.put(key, new ArrayList<>(BusinessDataServiceHelper.loadFromCache(value.toArray(), key).values()));
            });

        }
        return categoryDyMap;
    }

    /**
     * 通过缓存获取方案
     */
    private CategoryScheme getCategorySchemeCache() {
        // The first call builds the default scheme and caches it as Base64. Later calls
        // deserialize a new copy from that text each time.
        String categorySchemeRowJson = this.getView().getPageCache().get(CATEGORY_SCHEME_CACHE_KEY);
        //如果缓存为空 那么取默认管理方案
        if (StringUtils.isNotBlank(categorySchemeRowJson)) {
            return CategoryManagerHelper.deserializeToBase64Scheme(categorySchemeRowJson);
        }
        CategoryManagerHelper managerHelper = new CategoryManagerHelper(null, null);
        CategoryScheme categoryScheme = managerHelper.defaultScheme();
        String base64Scheme = CategoryManagerHelper.serializeToBase64Scheme(categoryScheme);
        this.getView().getPageCache().put(CATEGORY_SCHEME_CACHE_KEY, base64Scheme);
        return categoryScheme;
    }

    @Override
    public void customEvent(CustomEventArgs e) {
        super.customEvent(e);
        String args = e.getEventArgs();
        String method = e.getEventName();
        // The tree is deserialized once here because both events resend it to the control.
        List<TidyMenuTreeMenuDto> treeMenu = (List<TidyMenuTreeMenuDto>) SerializationUtils.deSerializeFromBase64(this.getView().getPageCache().get(TREE_BASE64_CACHE));
        String selectId = this.getView().getPageCache().get(CURRENT_TREE_NODE_CACHE);
        switch (method) {
            case "getSelectedId":

                // Ignores a blank argument, the literal text "null", or a click on the node that
                // is already selected, so nothing refreshes.
                if (StringUtil.isBlank(args) || "null".equals(args) || StringUtils.equals(selectId, args)) {
                    break;
                }
                String collapseIdsJson = this.getView().getPageCache().get(CURRENT_TREE_COLLAPSE_CACHE);
                JSONArray collapseIds = new JSONArray();
                if (StringUtil.isNotBlank(collapseIdsJson)) {
                    collapseIds = JSONArray.parseArray(collapseIdsJson);
                }


                // 已有选中菜单时，先清理其子页面缓存
                if (StringUtil.isNotBlank(selectId)) {
                    // This must run before the new id is cached: beforeSwitchMenuEvt derives the
                    // cache keys from the node still stored as selected.
                    this.beforeSwitchMenuEvt();
                }


                // 刷新树
                this.sendDataToCustom(treeMenu, args, collapseIds);

                // 缓存住最新选择的菜单ID
                this.getView().getPageCache().put(CURRENT_TREE_NODE_CACHE, args);

                String tabKey = this.getView().getPageCache().get(CURRENT_TAB_NODE_CACHE);
                // Before any tab has been selected, the first tab (business data) is assumed.
                tabKey = tabKey == null? "eafc_tabpageap" : tabKey;
                if("eafc_tabpageap".equals(tabKey)) updateShowForm(tabKey, EAFC_DATA_TYPE_BUSINESS);
                else updateShowForm(tabKey,EAFC_DATA_TYPE_ARCHIVE);

                break;
            case "getCollapseIds":
                // Here args is the JSON array of collapsed node ids. The tree is resent with the
                // current selection unchanged, and the array is stored so that later selection
                // refreshes keep the same nodes collapsed.
                if (!StringUtils.equals(selectId, args)) {

                    JSONArray newCollapseIds = JSON.parseArray(args);
                    // 刷新树
                    this.sendDataToCustom(treeMenu, selectId, newCollapseIds);
                    // 缓存折叠节点
                    this.getView().getPageCache().put(CURRENT_TREE_COLLAPSE_CACHE, newCollapseIds.toJSONString());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Removes the child page id entries of the selected node's tabs, so getCachePageId opens new
     * pages instead of returning stale ids.
     */
    private void beforeSwitchMenuEvt() {
        //找到之前页面所创建的孩子缓存，然后移除pageID缓存
        List<String> childPageCacheKeys = this.getCurrentChildPageCacheKeys();
        if (childPageCacheKeys != null && childPageCacheKeys.size() > 0) {
            childPageCacheKeys.forEach(key -> PageUtils.removeChildPageCache(this.getView(), key));
        }
    }

    private List<String> getCurrentChildPageCacheKeys() {
        List<TabPage> tabs = this.getCurrentTabsByMenu();
        TidyMenuTreeMenuDto menuDto = this.getSelectMenuDto();
        // Keys use the same busNum-tabKey form as getCachePageId. Each tab key here matches a
        // descriptor's tab key because of the filter in getCurrentTabsByMenu.
        List<String> cacheKeys = tabs.stream().map(tab -> getChildPageKey(menuDto.getBusNum(), tab.getKey())).collect(Collectors.toList());
        return cacheKeys;
    }

    /**
     * Keeps only the pages of eafc_tabap whose key equals the tab key of one of the selected
     * node's descriptors, casting each to TabPage.
     */
    private List<TabPage> getCurrentTabsByMenu() {
        Tab tabApControl = this.getControl("eafc_tabap");
        // 找到当前菜单所对应的枚举
        List<TidyMenuTreeCategoryDto> enumByTabKeyStanType = this.getCurrentSelectMenuEnum();
        // 获取该表单所有页签
        List<Control> tabAps = tabApControl.getItems();

        // 过滤取出自己需要的页签控件
        List<TabPage> tabPages = tabAps.stream().filter(item -> enumByTabKeyStanType.stream().anyMatch(enumItem -> enumItem.getTabKey().equals(item.getKey()))).map(item -> (TabPage) item).collect(Collectors.toList());
        return tabPages;
    }
}
