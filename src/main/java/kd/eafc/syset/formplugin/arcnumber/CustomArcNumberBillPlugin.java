/*
 * Drives the form that edits a custom archive-number rule. Each row of the eafc_entryentity grid
 * is one code segment, holding an attribute type, a fixed value with its display text, a split
 * sign and a serial basis. For a new bill, the numbering tree passed in the CUS_TYPE custom
 * parameter is stored and a hint text is set; for SYS_001 and SYS_002 the mandatory segments are
 * also prefilled. Before binding, the combo options are narrowed per tree number, and each row is
 * recovered, formatted and locked through ArcNumberUtil. Buttons add or delete segments, and the
 * fixed-value and format fields open modal picker forms whose results return through
 * closedCallBack, keyed by one of two action ids.
 */
package kd.eafc.syset.formplugin.arcnumber;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.eafc.common.constant.syset.EafcCustomArcnumberConstant;
import kd.eafc.common.enums.customarc.CustomArcMetaEnums;
import kd.eafc.common.plugin.AbstractCommonBillPlugin;
import kd.eafc.common.util.CollectionUtil;
import kd.eafc.common.util.QueryUtil;
import kd.eafc.common.util.StringUtil;
import kd.eafc.syset.utils.ArcNumberUtil;

/**
 * Each overridden event calls super first, so the base plugin's handling runs before the local
 * steps.
 */
public class CustomArcNumberBillPlugin extends AbstractCommonBillPlugin {

    /**
     * Keys of the add and delete buttons. registerListener uses them to find the buttons, and
     * click compares the clicked control's key against them.
     */
    private static String BTN_ADDCARD = "eafc_addcard";
    private static String BTN_DELCARD = "eafc_delcard";

    /**
     * Property-change delegate, built in initialize and handed every propertyChanged event.
     */
    private CustomPageChangePlugin pageChangePlugin;
    /**
     * Shared helper that brings values into rows and recovers, formats, locks, defaults and
     * renumbers them. It is built in initialize with this plugin and its model, so it is null
     * until that call has run.
     */
    private ArcNumberUtil arcNumberUtil;

    /**
     * These two action ids tag the modal forms, so closedCallBack can tell a returned segment
     * value from a returned format.
     */
    private static final String CLOSE_BACK_CUSTOM_ARCNUMBER = "CLOSE_BACK_CUSTOM_ARCNUMBER";
    private static final String CLOSE_BACK_FORMAT = "CLOSE_BACK_FORMAT";

    @Override
    public void afterCreateNewData(EventObject e) {
        // Runs only for new bills. initValue must come first, because createInitEntry reads the
        // numbering tree that initValue stores in the model.
        super.afterCreateNewData(e);
        initValue();
        createInitEntry();

    }

    @Override
    public void beforeBindData(EventObject e) {
        // Styles the combos and rows before data is bound, for new and loaded bills alike, so the
        // grid shows the tree-specific options from the start.
        super.beforeBindData(e);
        initStyle();
    }


    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        super.beforeF7Select(evt);

        // The property tells which picker is opening, and the show parameter is the form that is
        // about to open.
        IDataEntityProperty property = evt.getProperty();
        FormShowParameter showParameter = evt.getFormShowParameter();

        if ("eafc_custom_numtree".equals(property.getName())) {

        } else if ("eafc_business_mult".equals(property.getName())) {
            DynamicObject numTree = (DynamicObject) getModel().getValue("eafc_custom_numtree");
            String numTreeNum = numTree.getString("number");

            String caption = showParameter.getCaption();
            // The cast treats this picker's form as a list form. Limiting it to one category for
            // SYS_003, SYS_004, SYS_006 and SYS_008 matters because openAttributePage uses only
            // the first selected category for those trees. Other tree numbers keep the picker's
            // default selection mode.
            ListShowParameter lsp = (ListShowParameter) showParameter;
            //这些分类下单据单选
            if ("SYS_003".equals(numTreeNum) ||
                    "SYS_004".equals(numTreeNum) ||
                    "SYS_006".equals(numTreeNum)
                    || "SYS_008".equals(numTreeNum)
            ) {
                lsp.setMultiSelect(false);
            }
        }


    }

    @Override
    public void afterBindData(EventObject e) {
        // Rows are grouped by attribute type, so bringValue runs once per type with all of that
        // type's rows instead of once per row.
        super.afterBindData(e);
        //根据预置属性，处理单据体的格式，操作控件
        int entryRowCount = getModel().getEntryRowCount("eafc_entryentity");
        //存放需要带出的行
        Map<String, List<Integer>> bringMap = new HashMap<>();

        if (entryRowCount > 0) {
            for (int i = 0; i < entryRowCount; i++) {
                String attributeType = (String) getModel().getValue("eafc_attributetype", i);
                // computeIfAbsent creates a list the first time a type is seen. For example, rows
                // typed A, B, A give {A:[0,2], B:[1]} and therefore two bringValue calls. A null
                // type also becomes a key, since HashMap accepts a null key.
                List<Integer> bringList = bringMap.computeIfAbsent(attributeType, k -> new ArrayList<>());
                bringList.add(i);
            }

            //按属性类型批量带出数据
            Set<String> bringSet = bringMap.keySet();
            for (String bringKey : bringSet) {
                List<Integer> bringList = bringMap.get(bringKey);
                // Each call receives the type and every row index of that type together.
                arcNumberUtil.bringValue(bringKey, bringList, false);
            }


        }

    }

    /**
     * 系统规则，设置默认值
     */
    private void initValue() {
        // The tree id comes from the CUS_TYPE custom parameter of the form being opened. QueryUtil
        // resolves it to the numbering-tree record, which is stored in the model so that
        // createInitEntry and initStyle can read it.
        FormShowParameter showParameter = getView().getFormShowParameter();
        Object numberTreeId = showParameter.getCustomParam("CUS_TYPE");
        DynamicObject numberTree = QueryUtil.getDynamicObjectOrId("eafc_custom_numtree", numberTreeId);
        getModel().setValue("eafc_custom_numtree", numberTree);
        // numberTree is dereferenced directly, so this path needs the parameter to resolve to a
        // record.
        String treeNum = numberTree.getString("number");
        //不同的档案台账，描述语给不同的提示
        if ("SYS_001".equals(treeNum)) {
            // Each known tree number writes its own hint into eafc_textfield. SYS_009 and SYS_010
            // set it to an empty string, and any other number leaves the field untouched.
            getModel().setValue("eafc_textfield", "默认档案号规则：A001-KU·PZ·PZ·2023·D30-00007（全宗号+一级分类+二级分类+三级分类+会计年度+保管年限+（机构/问题代码）+件号）");

        } else if ("SYS_002".equals(treeNum)) {
            getModel().setValue("eafc_textfield", "默认档案号规则：A001-KU·PZ·PZ·2023·D30-0008-0007（全宗号+一级分类+二级分类+三级分类+会计年度+保管年限+（机构/问题代码）+案卷号+件号）");

        } else if ("SYS_005".equals(treeNum)) {
            getModel().setValue("eafc_textfield", "默认盒号规则：00001（5位流水号，按组织+分类确认流水依据）");

        } else if ("SYS_006".equals(treeNum)) {
            getModel().setValue("eafc_textfield", "默认规则示例，案卷题名：示例科技有限公司2023年6月记账凭证（公司 +年度+月份+三级分类））");

        } else if ("SYS_007".equals(treeNum)) {
            // SYS_007 receives the same hint text as SYS_005.
            getModel().setValue("eafc_textfield", "默认盒号规则：00001（5位流水号，按组织+分类确认流水依据）");

        } else if ("SYS_008".equals(treeNum)) {
            getModel().setValue("eafc_textfield", "文档的默认规则就是：文件题名_文件编码");
        } else if ("SYS_009".equals(treeNum)) {
            getModel().setValue("eafc_textfield", "");
        } else if ("SYS_010".equals(treeNum)) {
            getModel().setValue("eafc_textfield", "");
        }


    }


    /**
     * 按档案台账生成默认的必选编码段
     */
    private void createInitEntry() {
        //查询当前规则数据
        DynamicObjectCollection entryDyCol = getModel().getEntryEntity("eafc_entryentity");
        // The row type is taken from the live collection, so the template rows built below carry
        // the grid's own properties and can be copied in by setRowObj.
        DynamicObjectType dynamicObjectType = entryDyCol.getDynamicObjectType();
        DynamicObject numTree = (DynamicObject) getModel().getValue("eafc_custom_numtree");
        // With no tree there are no mandatory segments, and the grid stays empty.
        if (numTree == null) {
            return;
        }
        Object treeNum = numTree.get("number");
        //一段，全宗号
        DynamicObject generalRow = new DynamicObject(dynamicObjectType);
        // The "(必选)" marker in each label is what click and openAttributePage test to block
        // deleting or changing these rows.
        generalRow.set("eafc_labelapnum", "编码一段 (必选)");
        // All four template rows use attribute type VAR_1 and serial basis VAR_2. They differ only
        // in label, fixed value and split sign.
        generalRow.set("eafc_attributetype", EafcCustomArcnumberConstant.Attributetype.VAR_1.getValue());
        generalRow.set("eafc_fixval_show", CustomArcMetaEnums.VAR_ARC_VOLUME_1.getName());
        generalRow.set("eafc_fixval", CustomArcMetaEnums.VAR_ARC_VOLUME_1.getNumber());
        generalRow.set("eafc_splitsign", EafcCustomArcnumberConstant.Splitsign.VAR_1.getValue());
        generalRow.set("eafc_serialbasis", EafcCustomArcnumberConstant.Serialbasis.VAR_2.getValue());

        //二段，一级分类
        DynamicObject archiveRow = new DynamicObject(dynamicObjectType);
        archiveRow.set("eafc_labelapnum", "编码二段 (必选)");
        archiveRow.set("eafc_attributetype", EafcCustomArcnumberConstant.Attributetype.VAR_1.getValue());
        archiveRow.set("eafc_fixval_show", CustomArcMetaEnums.VAR_ARC_VOLUME_3.getName());
        archiveRow.set("eafc_fixval", CustomArcMetaEnums.VAR_ARC_VOLUME_3.getNumber());
        // Only the second segment uses split sign VAR_11; the first and third use VAR_1.
        archiveRow.set("eafc_splitsign", EafcCustomArcnumberConstant.Splitsign.VAR_11.getValue());
        archiveRow.set("eafc_serialbasis", EafcCustomArcnumberConstant.Serialbasis.VAR_2.getValue());

        //三段，三级分类
        DynamicObject volumeRow = new DynamicObject(dynamicObjectType);
        volumeRow.set("eafc_labelapnum", "编码三段 (必选)");
        volumeRow.set("eafc_attributetype", EafcCustomArcnumberConstant.Attributetype.VAR_1.getValue());
        volumeRow.set("eafc_fixval_show", CustomArcMetaEnums.VAR_ARC_VOLUME_12.getName());
        volumeRow.set("eafc_fixval", CustomArcMetaEnums.VAR_ARC_VOLUME_12.getNumber());
        volumeRow.set("eafc_splitsign", EafcCustomArcnumberConstant.Splitsign.VAR_1.getValue());
        volumeRow.set("eafc_serialbasis", EafcCustomArcnumberConstant.Serialbasis.VAR_2.getValue());

        //四段 件号
        DynamicObject fileRow = new DynamicObject(dynamicObjectType);
        fileRow.set("eafc_labelapnum", "编码四段 (必选)");
        fileRow.set("eafc_attributetype", EafcCustomArcnumberConstant.Attributetype.VAR_1.getValue());
        fileRow.set("eafc_fixval_show", CustomArcMetaEnums.VAR_ARC_VOLUME_13.getName());
        fileRow.set("eafc_fixval", CustomArcMetaEnums.VAR_ARC_VOLUME_13.getNumber());
        // The last segment sets no split sign, unlike the three before it.
        fileRow.set("eafc_serialbasis", EafcCustomArcnumberConstant.Serialbasis.VAR_2.getValue());

        if ("SYS_001".equals(treeNum)) {
            // Empty rows are created first and then filled by index, so the row count must match
            // the highest index used. SYS_001 gets three rows and SYS_002 gets four; other tree
            // numbers get no rows.
            getModel().batchCreateNewEntryRow("eafc_entryentity", 3);
            arcNumberUtil.setRowObj(getView(), generalRow, 0);
            arcNumberUtil.setRowObj(getView(), archiveRow, 1);
            // volumeRow is skipped for SYS_001, so the last row is relabelled as the third segment
            // to keep the labels consecutive.
            fileRow.set("eafc_labelapnum", "编码三段 (必选)");
            arcNumberUtil.setRowObj(getView(), fileRow, 2);
        } else if ("SYS_002".equals(treeNum)) {
            // Four rows, in the order first, second, third and last segment; click relies on the
            // last two staying at the end when it inserts rows.
            getModel().batchCreateNewEntryRow("eafc_entryentity", 4);
            arcNumberUtil.setRowObj(getView(), generalRow, 0);
            arcNumberUtil.setRowObj(getView(), archiveRow, 1);
            arcNumberUtil.setRowObj(getView(), volumeRow, 2);
            arcNumberUtil.setRowObj(getView(), fileRow, 3);
        }


    }


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // The source is cast to FormOperate, so this handler expects every operation to come from
        // a form operate.
        FormOperate optForm = (FormOperate) args.getSource();
        String operateKey = optForm.getOperateKey();

        if ("save".equals(operateKey)) {
        }
    }

    /**
     * 样式初始化
     */
    private void initStyle() {
        DynamicObject numTree = (DynamicObject) getModel().getValue("eafc_custom_numtree");
        // With no tree nothing is styled, and the row loop at the end is skipped as well.
        if (numTree == null) {
            return;
        }
        String numTreeNum = numTree.getString("number");
        String numTreeName = numTree.getString("name");
        Label labelapControl = getView().getControl("eafc_labelap");
        // The header label shows the tree's name.
        labelapControl.setText(numTreeName);
        ComboEdit spiltSignEdit = getControl("eafc_splitsign");
        ComboEdit attributetypeEdit = getControl("eafc_attributetype");
        ComboEdit serialbasisEdit = getControl("eafc_serialbasis");

        // Every tree except SYS_005 and SYS_007 limits serial basis to VAR_2 and VAR_3. Those two
        // trees keep the combo's full option list.
        if (!"SYS_005".equals(numTreeNum)
                && !"SYS_007".equals(numTreeNum)) {
            List<ComboItem> ssComboItem = getDyComboItem(EafcCustomArcnumberConstant.Serialbasis.VAR_2, EafcCustomArcnumberConstant.Serialbasis.VAR_3);
            serialbasisEdit.setComboItems(ssComboItem);
        }


        if ("SYS_001".equals(numTreeNum)) {
            // SYS_001 and SYS_002 allow only split signs VAR_1 and VAR_11 and only attribute type
            // VAR_1, and they hide eafc_is_modify. The other trees change only the attribute-type
            // options.
            List<ComboItem> ssComboItem = getDyComboItem(EafcCustomArcnumberConstant.Splitsign.VAR_1, EafcCustomArcnumberConstant.Splitsign.VAR_11);
            spiltSignEdit.setComboItems(ssComboItem);
            List<ComboItem> atComboItem = getDyComboItem(EafcCustomArcnumberConstant.Attributetype.VAR_1);
            attributetypeEdit.setComboItems(atComboItem);
            getView().setVisible(false, "eafc_is_modify");

        } else if ("SYS_002".equals(numTreeNum)) {
            List<ComboItem> ssComboItem = getDyComboItem(EafcCustomArcnumberConstant.Splitsign.VAR_1, EafcCustomArcnumberConstant.Splitsign.VAR_11);
            spiltSignEdit.setComboItems(ssComboItem);
            List<ComboItem> atComboItem = getDyComboItem(EafcCustomArcnumberConstant.Attributetype.VAR_1);
            attributetypeEdit.setComboItems(atComboItem);
            getView().setVisible(false, "eafc_is_modify");

        } else if ("SYS_003".equals(numTreeNum)) {
            //案卷表头属性
            List<ComboItem> atComboItem = getDyComboItem(EafcCustomArcnumberConstant.Attributetype.VAR_5, EafcCustomArcnumberConstant.Attributetype.VAR_6,
                    EafcCustomArcnumberConstant.Attributetype.VAR_3, EafcCustomArcnumberConstant.Attributetype.VAR_4, EafcCustomArcnumberConstant.Attributetype.VAR_7);
            // SYS_003, SYS_004 and SYS_008 offer VAR_5 and VAR_6, which openAttributePage maps to
            // fields of a business bill, together with VAR_3, VAR_4 and VAR_7.
            attributetypeEdit.setComboItems(atComboItem);

        } else if ("SYS_004".equals(numTreeNum)) {
            //案卷表头属性
            List<ComboItem> atComboItem = getDyComboItem(EafcCustomArcnumberConstant.Attributetype.VAR_5, EafcCustomArcnumberConstant.Attributetype.VAR_6,
                    EafcCustomArcnumberConstant.Attributetype.VAR_3, EafcCustomArcnumberConstant.Attributetype.VAR_4, EafcCustomArcnumberConstant.Attributetype.VAR_7);
            attributetypeEdit.setComboItems(atComboItem);

        } else if ("SYS_005".equals(numTreeNum)) {
            //SYS_005
            List<ComboItem> atComboItem = getDyComboItem(EafcCustomArcnumberConstant.Attributetype.VAR_1, EafcCustomArcnumberConstant.Attributetype.VAR_3, EafcCustomArcnumberConstant.Attributetype.VAR_4, EafcCustomArcnumberConstant.Attributetype.VAR_7);
            // SYS_005 and SYS_007 share the same four types: VAR_1, VAR_3, VAR_4 and VAR_7.
            attributetypeEdit.setComboItems(atComboItem);


        } else if ("SYS_006".equals(numTreeNum)) {
            //SYS_006
            List<ComboItem> atComboItem = getDyComboItem(EafcCustomArcnumberConstant.Attributetype.VAR_1, EafcCustomArcnumberConstant.Attributetype.VAR_3, EafcCustomArcnumberConstant.Attributetype.VAR_7);
            // Same as SYS_005 but without VAR_4. SYS_009 and SYS_010 use this same three-type set.
            attributetypeEdit.setComboItems(atComboItem);


        } else if ("SYS_007".equals(numTreeNum)) {
            //SYS_007
            List<ComboItem> atComboItem = getDyComboItem(EafcCustomArcnumberConstant.Attributetype.VAR_1,
                    EafcCustomArcnumberConstant.Attributetype.VAR_3, EafcCustomArcnumberConstant.Attributetype.VAR_4,
                    EafcCustomArcnumberConstant.Attributetype.VAR_7);
            attributetypeEdit.setComboItems(atComboItem);


        } else if ("SYS_008".equals(numTreeNum)) {
            //SYS_008
            List<ComboItem> atComboItem = getDyComboItem(EafcCustomArcnumberConstant.Attributetype.VAR_5, EafcCustomArcnumberConstant.Attributetype.VAR_6,
                    EafcCustomArcnumberConstant.Attributetype.VAR_3, EafcCustomArcnumberConstant.Attributetype.VAR_4, EafcCustomArcnumberConstant.Attributetype.VAR_7);
            attributetypeEdit.setComboItems(atComboItem);


        } else if ("SYS_009".equals(numTreeNum)) {
            //SYS_009
            List<ComboItem> atComboItem = getDyComboItem(EafcCustomArcnumberConstant.Attributetype.VAR_1,
                    EafcCustomArcnumberConstant.Attributetype.VAR_3,
                    EafcCustomArcnumberConstant.Attributetype.VAR_7);
            attributetypeEdit.setComboItems(atComboItem);


        } else if ("SYS_010".equals(numTreeNum)) {
            //SYS_010
            List<ComboItem> atComboItem = getDyComboItem(EafcCustomArcnumberConstant.Attributetype.VAR_1,
                    EafcCustomArcnumberConstant.Attributetype.VAR_3,
                    EafcCustomArcnumberConstant.Attributetype.VAR_7);
            attributetypeEdit.setComboItems(atComboItem);

        }

        //控制单据体的显示锁定
        int entryRowCount = getModel().getEntryRowCount("eafc_entryentity");
        if (entryRowCount > 0) {
            for (int i = 0; i < entryRowCount; i++) {
                // Each row passes its stored type, label and fixed value to ArcNumberUtil in the
                // order recover, format, lock, the same order click uses for a newly added row.
                // formatEntry also receives the tree number, so the same row can format
                // differently under different trees.
                String attributeType = (String) getModel().getValue("eafc_attributetype", i);
                //编码段显示
                String labelNum = (String) getModel().getValue("eafc_labelapnum", i);
                //固定值
                String fixVal = (String) getModel().getValue("eafc_fixval", i);
                //recover->format->lock
                arcNumberUtil.recoverEntry(i, true);
                arcNumberUtil.formatEntry(i, numTreeNum, fixVal, attributeType);
                arcNumberUtil.lockEntry(i, labelNum, attributeType);


            }
        }

    }

    /**
     * 动态下拉框
     */
    public List<ComboItem> getDyComboItem(Object... objects) {
        // Builds the options in argument order, with each constant's name as the caption and its
        // value as the stored value. Arguments of any other type are skipped silently, so passing
        // none gives an empty list.
        List<ComboItem> list = new ArrayList<>();
        for (Object combo : objects) {
            if (combo instanceof EafcCustomArcnumberConstant.Splitsign) {
                EafcCustomArcnumberConstant.Splitsign tmp = (EafcCustomArcnumberConstant.Splitsign) combo;
                list.add(new ComboItem(new LocaleString(tmp.getName()), tmp.getValue()));

            } else if (combo instanceof EafcCustomArcnumberConstant.Attributetype) {
                EafcCustomArcnumberConstant.Attributetype tmp = (EafcCustomArcnumberConstant.Attributetype) combo;
                list.add(new ComboItem(new LocaleString(tmp.getName()), tmp.getValue()));

            } else if (combo instanceof EafcCustomArcnumberConstant.Serialbasis) {
                EafcCustomArcnumberConstant.Serialbasis tmp = (EafcCustomArcnumberConstant.Serialbasis) combo;
                list.add(new ComboItem(new LocaleString(tmp.getName()), tmp.getValue()));
            }
        }

        return list;
    }

    @Override
    public void initialize() {
        super.initialize();
        // Both helpers receive this plugin and the model. They are built here, before any bind,
        // click, callback or property event can use them.
        pageChangePlugin = new CustomPageChangePlugin(this, getModel());
        arcNumberUtil = new ArcNumberUtil(this, getModel());
    }

    protected List<String> getListenerCustomKeys() {
        return new ArrayList<>();
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Controls are looked up by key. The two buttons get click listeners and the three text
        // fields get button-click listeners, all of which route to click.
        Button btnAdd = getControl(BTN_ADDCARD);
        Button btnDel = getControl(BTN_DELCARD);
        TextEdit btnFixShow = getControl("eafc_fixval_show");
        TextEdit btnFixSet = getControl("eafc_fixval_set");
        TextEdit btnFormat = getControl("eafc_format");

        BasedataEdit numberTreeEdit = getControl("eafc_custom_numtree");
        MulBasedataEdit businessEdit = getControl("eafc_business_mult");

        btnAdd.addClickListener(this);
        btnDel.addClickListener(this);
        btnFixShow.addButtonClickListener(this);
        btnFixSet.addButtonClickListener(this);
        btnFormat.addButtonClickListener(this);

        // The two basedata pickers route to beforeF7Select. Without this registration, the
        // single-select rule there would not run.
        numberTreeEdit.addBeforeF7SelectListener(this);
        businessEdit.addBeforeF7SelectListener(this);
    }


    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Object source = evt.getSource();
        // Only events from a Control carry a key; other sources are ignored.
        if (source instanceof Control) {
            String key = ((Control) source).getKey();
            IDataModel model = getModel();
            IFormView view = getView();
            DynamicObject numTree = (DynamicObject) getModel().getValue("eafc_custom_numtree");
            // An empty tree number sends an add to the append branch, because it matches neither
            // SYS_001 nor SYS_002.
            String numTreeNum = "";
            if (numTree != null) {
                numTreeNum = numTree.getString("number");
            }

            if (BTN_ADDCARD.equals(key) || BTN_DELCARD.equals(key)) {
                //当前行
                int rowIndex = model.getEntryCurrentRowIndex("eafc_entryentity");
                int entryRowCount = model.getEntryRowCount("eafc_entryentity");

                if (BTN_ADDCARD.equals(key)) {
                    EntryGrid entryGrid = view.getControl("eafc_entryentity");
                    int newEntryRow = 0;
                    //档案号规则在末尾的固定编码段之前插行，其余追加到末尾
                    int insertIndex = 0;
                    if ("SYS_001".equals(numTreeNum)) {
                        // New segments go before the fixed tail: one row from the end for SYS_001
                        // and two rows from the end for SYS_002. For example, four SYS_002 rows
                        // give insertIndex 2, so the old rows 2 and 3 move down to 3 and 4. All
                        // other trees append.
                        insertIndex = entryRowCount - 1;
                        newEntryRow = model.insertEntryRow("eafc_entryentity", insertIndex);

                    } else if ("SYS_002".equals(numTreeNum)) {
                        insertIndex = entryRowCount - 2;
                        newEntryRow = model.insertEntryRow("eafc_entryentity", insertIndex);
                    } else {
                        newEntryRow = model.createNewEntryRow("eafc_entryentity");
                    }
                    //属性类型
                    String attributeType = (String) getModel().getValue("eafc_attributetype", newEntryRow);
                    //固定值
                    String fixVal = (String) getModel().getValue("eafc_fixval", newEntryRow);
                    //recover->format->lock
                    arcNumberUtil.recoverEntry(newEntryRow, true);
                    arcNumberUtil.formatEntry(newEntryRow, numTreeNum, fixVal, attributeType);
                    arcNumberUtil.initDefaultValueFormEntry(newEntryRow, numTreeNum, true);
                    //重新生成单据体的编码段名称
                    arcNumberUtil.rebuildCodeRuleSeq();

                } else if (BTN_DELCARD.equals(key)) {
                    // Without a row index, getValue reads the current row's label. A row marked
                    // "(必选)" stops here with a tip, and nothing is deleted or renumbered.
                    String labelApNum = (String) getModel().getValue("eafc_labelapnum");
                    if (labelApNum != null && labelApNum.contains("(必选)")) {
                        getView().showTipNotification(labelApNum + " 不可删除");
                        return;
                    }
                    // A negative index means no row is focused, so nothing is deleted, but the
                    // segment names are still rebuilt.
                    if (rowIndex >= 0) {
                        model.deleteEntryRow("eafc_entryentity", rowIndex);
                    }
                    //重新生成单据体的编码段名称
                    arcNumberUtil.rebuildCodeRuleSeq();

                }

            } else if ("eafc_fixval_show".equals(key)) {
                //显示档案字段属性
                int rowIndex = getModel().getEntryCurrentRowIndex("eafc_entryentity");
                // The current row's attribute type decides which picker form opens.
                String attributeType = (String) getModel().getValue("eafc_attributetype", rowIndex);
                openAttributePage(attributeType, rowIndex);

            } else if ("eafc_format".equals(key)) {
                int rowIndex = getModel().getEntryCurrentRowIndex("eafc_entryentity");
                // The format picker always opens eafc_coderule_dateformat with type VAR_3, and its
                // result returns under CLOSE_BACK_FORMAT. The row index travels as a string and is
                // parsed back in closedCallBack.
                FormShowParameter parameter = new FormShowParameter();
                parameter.getOpenStyle().setShowType(ShowType.Modal);
                parameter.setCaption("预置字段");
                parameter.setCustomParam("CUS_CURRENT_ROW", String.valueOf(rowIndex));
                parameter.setCustomParam("CUS_TYPE", EafcCustomArcnumberConstant.Attributetype.VAR_3.getValue());

                parameter.setFormId("eafc_coderule_dateformat");
                parameter.setCloseCallBack(new CloseCallBack(this, CLOSE_BACK_FORMAT));
                getView().showForm(parameter);


            }

        }

    }

    private void addCard(String key) {

    }

    /**
     * 不同的归档属性，显示不同的页面
     */

    private void openAttributePage(String attributeType, int rowIndex) {
        // The row index is sent as a string custom parameter and comes back in the returned map,
        // which tells closedCallBack which row to fill.
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCaption("预置字段");
        parameter.setCustomParam("CUS_CURRENT_ROW", String.valueOf(rowIndex));
        DynamicObject numTree = (DynamicObject) getModel().getValue("eafc_custom_numtree");
        String numTreeNum = numTree.getString("number");
        DynamicObjectCollection entryEntity = getModel().getEntryEntity("eafc_entryentity");
        //已选择的预置字段
        Set<String> existYzFields = entryEntity.stream().filter(item -> EafcCustomArcnumberConstant.Attributetype.VAR_1.getValue().equals(item.getString("eafc_attributetype")))
                .map(item -> item.getString("eafc_fixval"))
                .collect(Collectors.toSet());
        // The exclusion set holds the fixed values of all VAR_1 rows, so the picker can hide
        // fields already in use. It is built before the "(必选)" check below, which can still abort
        // without opening anything.
        String fieldLabel = (String) getModel().getValue("eafc_labelapnum", rowIndex);
        if (StringUtil.isNotBlank(fieldLabel) && fieldLabel.contains("(必选)")) {
            getView().showTipNotification("必选编码段不可改!");
            return;
        }
        // For VAR_1, each tree picks a CUS_TYPE_1 group and a list of fields to hide.
        if (EafcCustomArcnumberConstant.Attributetype.VAR_1.getValue().equals(attributeType)) {
            parameter.setCustomParam("CUS_TYPE", EafcCustomArcnumberConstant.Attributetype.VAR_1.getValue());
            if ("SYS_001".equals(numTreeNum)) {
                // SYS_001 and SYS_002 hide only the fields already used by VAR_1 rows.
                parameter.setCustomParam("CUS_TYPE_1", "archivenum_file");
                parameter.setFormId("eafc_coderule_dateformat");
                parameter.setCustomParam("CUS_EXCLUDED_LIST", CollectionUtil.convertToJsonArray(existYzFields));

            } else if ("SYS_002".equals(numTreeNum)) {
                parameter.setCustomParam("CUS_TYPE_1", "archivenum_volume");
                parameter.setFormId("eafc_coderule_dateformat");
                parameter.setCustomParam("CUS_EXCLUDED_LIST", CollectionUtil.convertToJsonArray(existYzFields));
            } else if ("SYS_005".equals(numTreeNum)) {
                parameter.setCustomParam("CUS_TYPE_1", "box_num");
                parameter.setFormId("eafc_coderule_dateformat");
                // A copy is made so the four extra exclusions do not change existYzFields. SYS_009
                // does the same, and SYS_010 adds VAR_BOX_NUM_16 on top.
                List<String> excludedList = new ArrayList<>(existYzFields);
                excludedList.add(CustomArcMetaEnums.FILE_NAME_BNB_NUM_1.getNumber());
                excludedList.add(CustomArcMetaEnums.FILE_NAME_JB_NUM_1.getNumber());
                excludedList.add(CustomArcMetaEnums.FILE_NAME_YB_NUM_1.getNumber());
                excludedList.add(CustomArcMetaEnums.FILE_NAME_BB_NUM_1.getNumber());
                parameter.setCustomParam("CUS_EXCLUDED_LIST", CollectionUtil.convertToJsonArray(excludedList));
            } else if ("SYS_006".equals(numTreeNum)) {
                //取出适用分类，显示不同的案卷题名预置字段 SYS_006
                DynamicObjectCollection businessMult = (DynamicObjectCollection) getModel().getValue("eafc_business_mult");
                // Volume-name fields depend on the business category, so a category must be chosen
                // first.
                if (businessMult == null || businessMult.isEmpty()) {
                    getView().showTipNotification("请选择适用分类");
                    return;

                }
                List<DynamicObject> businessList = QueryUtil.mulDynamicCollectionConvertDynamicObjectArr(businessMult);
                //取第一个
                DynamicObject business = businessList.get(0);
                String busNumber = business.getString("number");
                //默认卷名枚举值
                List<String> excludeList = CustomArcMetaEnums.getVolumeNameSpList();
                if ("PZ".equals(busNumber)) {
                    //凭证类
                    excludeList.remove(CustomArcMetaEnums.VOLUME_NAME_SP_VOUCHER_KC.getNumber());
                    excludeList.remove(CustomArcMetaEnums.VOLUME_NAME_SP_VOUCHER_PZZ.getNumber());

                } else if ("MXZ".equals(busNumber)) {
                    //明细账类
                    excludeList.remove(CustomArcMetaEnums.VOLUME_NAME_SP_DETAIL_KM.getNumber());
                    excludeList.remove(CustomArcMetaEnums.VOLUME_NAME_SP_DETAIL_KC.getNumber());
                    excludeList.remove(CustomArcMetaEnums.VOLUME_NAME_SP_DETAIL_PZZ.getNumber());
                } else if ("ZZ".equals(busNumber)) {
                    //总账
                    excludeList.remove(CustomArcMetaEnums.VOLUME_NAME_SP_LEDGER_KM.getNumber());
                    excludeList.remove(CustomArcMetaEnums.VOLUME_NAME_SP_LEDGER_KC.getNumber());
                }

                parameter.setCustomParam("CUS_TYPE_1", "volume_name");
                parameter.setCustomParam("CUS_EXCLUDED_LIST", CollectionUtil.convertToJsonArray(excludeList));
                parameter.setFormId("eafc_coderule_dateformat");


            } else if (("SYS_007".equals(numTreeNum))) {
                parameter.setCustomParam("CUS_TYPE_1", "box_num");
                // SYS_007 adds its five exclusions, including VAR_BOX_NUM_12, straight into
                // existYzFields rather than into a copy.
                existYzFields.add(CustomArcMetaEnums.VAR_BOX_NUM_12.getNumber());
                existYzFields.add(CustomArcMetaEnums.FILE_NAME_BNB_NUM_1.getNumber());
                existYzFields.add(CustomArcMetaEnums.FILE_NAME_JB_NUM_1.getNumber());
                existYzFields.add(CustomArcMetaEnums.FILE_NAME_YB_NUM_1.getNumber());
                existYzFields.add(CustomArcMetaEnums.FILE_NAME_BB_NUM_1.getNumber());
                parameter.setCustomParam("CUS_EXCLUDED_LIST", CollectionUtil.convertToJsonArray(existYzFields));
                parameter.setFormId("eafc_coderule_dateformat");
            } else if ("SYS_009".equals(numTreeNum)) {
                //盒号预置字段
                parameter.setCustomParam("CUS_TYPE_1", "box_num");
                parameter.setFormId("eafc_coderule_dateformat");
                List<String> excludedList = new ArrayList<>(existYzFields);
                excludedList.add(CustomArcMetaEnums.FILE_NAME_BNB_NUM_1.getNumber());
                excludedList.add(CustomArcMetaEnums.FILE_NAME_JB_NUM_1.getNumber());
                excludedList.add(CustomArcMetaEnums.FILE_NAME_YB_NUM_1.getNumber());
                excludedList.add(CustomArcMetaEnums.FILE_NAME_BB_NUM_1.getNumber());
                parameter.setCustomParam("CUS_EXCLUDED_LIST", CollectionUtil.convertToJsonArray(excludedList));
            } else if ("SYS_010".equals(numTreeNum)) {
                //盒号预置字段
                parameter.setCustomParam("CUS_TYPE_1", "box_num");
                parameter.setFormId("eafc_coderule_dateformat");
                List<String> excludedList = new ArrayList<>(existYzFields);
                excludedList.add(CustomArcMetaEnums.FILE_NAME_BNB_NUM_1.getNumber());
                excludedList.add(CustomArcMetaEnums.FILE_NAME_JB_NUM_1.getNumber());
                excludedList.add(CustomArcMetaEnums.FILE_NAME_YB_NUM_1.getNumber());
                excludedList.add(CustomArcMetaEnums.FILE_NAME_BB_NUM_1.getNumber());
                excludedList.add(CustomArcMetaEnums.VAR_BOX_NUM_16.getNumber());
                parameter.setCustomParam("CUS_EXCLUDED_LIST", CollectionUtil.convertToJsonArray(excludedList));
            }

        } else if (EafcCustomArcnumberConstant.Attributetype.VAR_5.getValue().equals(attributeType)) {
            //单据取数 属性
            if ("SYS_003".equals(numTreeNum) || "SYS_004".equals(numTreeNum) || "SYS_008".equals(numTreeNum)) {
                // VAR_5 opens eafc_coderule_attr on the bill named by the first category's
                // eafc_billid. CUS_TYPE_1 carries that form id, and the caption is that bill's
                // display name.
                DynamicObjectCollection businessMult = (DynamicObjectCollection) getModel().getValue("eafc_business_mult");
                String businessType = null;
                if (businessMult == null || businessMult.isEmpty()) {
                    getView().showTipNotification("请选择适用分类");
                    return;
                }
                List<DynamicObject> businessList = QueryUtil.mulDynamicCollectionConvertDynamicObjectArr(businessMult);
                //取第一个
                DynamicObject business = businessList.get(0);
                String busFormId = business.getString("eafc_billid");
                //单据显示名称
                MainEntityType busFormDt = EntityMetadataCache.getDataEntityType(busFormId);
                String localeValue = busFormDt.getDisplayName().getLocaleValue();
                parameter.setFormId("eafc_coderule_attr");
                parameter.setCustomParam("CUS_TYPE", EafcCustomArcnumberConstant.Attributetype.VAR_5.getValue());
                parameter.setCustomParam("CUS_TYPE_1", busFormId);
                parameter.setCaption(localeValue);

            } else if ("SYS_005".equals(numTreeNum)) {
                //盒号


            } else if ("SYS_006".equals(numTreeNum)) {


            } else if ("SYS_007".equals(numTreeNum)) {


            }
        } else if (EafcCustomArcnumberConstant.Attributetype.VAR_6.getValue().equals(attributeType)) {
            //单据字段属性
            if ("SYS_003".equals(numTreeNum) || "SYS_004".equals(numTreeNum) || "SYS_008".equals(numTreeNum)) {
                // Same as the VAR_5 branch apart from CUS_TYPE, which closedCallBack reads back
                // from the returned map.
                DynamicObjectCollection businessMult = (DynamicObjectCollection) getModel().getValue("eafc_business_mult");
                String businessType = null;
                if (businessMult == null || businessMult.isEmpty()) {
                    getView().showTipNotification("请选择适用分类");
                    return;
                }
                List<DynamicObject> businessList = QueryUtil.mulDynamicCollectionConvertDynamicObjectArr(businessMult);
                //取第一个
                DynamicObject business = businessList.get(0);
                String busFormId = business.getString("eafc_billid");
                //单据显示名称
                MainEntityType busFormDt = EntityMetadataCache.getDataEntityType(busFormId);
                String localeValue = busFormDt.getDisplayName().getLocaleValue();
                parameter.setFormId("eafc_coderule_attr");
                parameter.setCustomParam("CUS_TYPE", EafcCustomArcnumberConstant.Attributetype.VAR_6.getValue());
                parameter.setCustomParam("CUS_TYPE_1", busFormId);
                parameter.setCaption(localeValue);

            } else if ("SYS_005".equals(numTreeNum)) {
                //盒号


            } else if ("SYS_006".equals(numTreeNum)) {


            } else if ("SYS_007".equals(numTreeNum)) {
            }
        }

        // Every attribute picker returns under this one action id, and closedCallBack then splits
        // on the CUS_TYPE in the returned map.
        parameter.setCloseCallBack(new CloseCallBack(this, CLOSE_BACK_CUSTOM_ARCNUMBER));

        getView().showForm(parameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        String actionId = evt.getActionId();
        Object returnData = evt.getReturnData();
        // A null return ends the handling here for both action ids.
        if (returnData == null) {
            return;
        }
        if (CLOSE_BACK_CUSTOM_ARCNUMBER.equals(actionId)) {
            DynamicObject numTree = (DynamicObject) getModel().getValue("eafc_custom_numtree");
            String numTreeNum = "";
            if (numTree != null) {
                numTreeNum = numTree.getString("number");
            }
            // The returned data is cast to a map with string keys. CUS_CURRENT_ROW comes back as a
            // string and is parsed to pick the row to fill.
            Map<String, Object> arcMap = (Map<String, Object>) returnData;
            String attributeType = (String) arcMap.get("CUS_TYPE");

            // VAR_5 and VAR_6 fill the display value and stored value from valueatributeshow and
            // valueatribute. Every other type uses format and number instead.
            if (EafcCustomArcnumberConstant.Attributetype.VAR_5.getValue().equals(attributeType)) {
                String valueatributeshow = (String) arcMap.get("valueatributeshow");
                String valueatribute = (String) arcMap.get("valueatribute");
                int currentRow = Integer.parseInt((String) arcMap.get("CUS_CURRENT_ROW"));
                //填充预置字段
                getModel().setValue("eafc_fixval_show", valueatributeshow, currentRow);
                getModel().setValue("eafc_fixval", valueatribute, currentRow);

            } else if (EafcCustomArcnumberConstant.Attributetype.VAR_6.getValue().equals(attributeType)) {
                String valueatributeshow = (String) arcMap.get("valueatributeshow");
                String valueatribute = (String) arcMap.get("valueatribute");
                int currentRow = Integer.parseInt((String) arcMap.get("CUS_CURRENT_ROW"));
                //填充预置字段
                getModel().setValue("eafc_fixval_show", valueatributeshow, currentRow);
                getModel().setValue("eafc_fixval", valueatribute, currentRow);

            } else {
                String number = (String) arcMap.get("number");
                String format = (String) arcMap.get("format");
                int currentRow = Integer.parseInt((String) arcMap.get("CUS_CURRENT_ROW"));
                //填充预置字段
                getModel().setValue("eafc_fixval_show", format, currentRow);
                getModel().setValue("eafc_fixval", number, currentRow);

                // Only VAR_1 rows are recovered and formatted again with the newly chosen number.
                // Here recoverEntry gets false, whereas the bind and add paths pass true.
                if (EafcCustomArcnumberConstant.Attributetype.VAR_1.getValue().equals(attributeType)) {
                    //recover
                    arcNumberUtil.recoverEntry(currentRow, false);
                    //format
                    arcNumberUtil.formatEntry(currentRow, numTreeNum, number, attributeType);


                }

            }

        } else if (CLOSE_BACK_FORMAT.equals(actionId)) {
            // The format picker returns both number and format, but only format is written, into
            // eafc_format on the row given by CUS_CURRENT_ROW.
            Map<String, Object> arcMap = (Map<String, Object>) returnData;
            //当前第几行
            int currentRow = Integer.parseInt((String) arcMap.get("CUS_CURRENT_ROW"));
            String number = (String) arcMap.get("number");
            String format = (String) arcMap.get("format");
            //赋值控件显示的格式
            getModel().setValue("eafc_format", format, currentRow);
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        IDataModel model = this.getModel();


    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // After the base handling, every field change is handed to CustomPageChangePlugin, which
        // was built in initialize.
        pageChangePlugin.changeByProperty(e);
    }

    @Override
    public void beforePropertyChanged(PropertyChangedArgs e) {
        super.beforePropertyChanged(e);
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
    }
}
