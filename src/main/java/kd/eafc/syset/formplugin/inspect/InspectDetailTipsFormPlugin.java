/*
 * Shows the inspection items of one inspection detail as rows of the "eafc_entity" grid and lets
 * the user tick strict items as manually rechecked. initView runs when the form is created and
 * again after each refresh or save. It reads the result record by detail id, fills the header
 * labels, and turns four JSON tag strings into rows through setInspectEntity and setEntityValue.
 * It then drops rows whose item is already in the stored manual list. Saving merges newly ticked
 * items into that list and, depending on the row counts, updates the base bill through getBaseBill
 * and manualCheckPass. A package-data listener shows only the row operations named in each row's
 * operate key string.
 */
package kd.eafc.syset.formplugin.inspect;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.OperationColumn;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.eafc.common.constant.base.EafcBaseBillConstant;
import kd.eafc.common.constant.collect.InspectConstant;
import kd.eafc.common.constant.fm.FpyBehaviorLogConstant;
import kd.eafc.common.dto.archive.BusinessTypeConfig;
import kd.eafc.common.enums.InspectDealOperateEnum;
import kd.eafc.common.service.BehaviorSaveService;
import kd.eafc.common.util.EafcUtil;
import kd.eafc.common.util.StringUtil;
import kd.eafc.common.util.VolumeUtil;

public class InspectDetailTipsFormPlugin extends AbstractFormPlugin {
    /**
     * Name of the base-bill field that holds the inspection detail id; refresh and save read it to
     * rebuild the grid from the bill's current state.
     */
    private static final String INSPECT_DETAIL_ENTITY = "eafc_inspect_detail";
    private static final Log log = LogFactory.getLog(InspectDetailTipsFormPlugin.class);

    /**
     * Deal-operation ids whose rows never get an editable manual-check box, whatever their level;
     * setEntityValue checks each row's deal id against this list.
     */
    private static final List<String> UN_MANUAL_CHECK_LIST = Stream
            .of("JS1_8_0", "JS1_8_1", "JS2_7_1", "JS2_8_0", "JS2_8_1", "JS3_4", "GD3_4_0", "GD3_4_1")
            .collect(Collectors.toList());

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        // Both buttons are handled in click, which only fires for keys registered here.
        this.addClickListeners("eafc_refresh", "eafc_save");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if ("eafc_refresh".equals(key)) {
            // initView appends rows with createNewEntryRow, so the grid must be cleared first or a
            // refresh would duplicate every row.
            this.getModel().deleteEntryData("eafc_entity");
            DynamicObject baseBillObj = this.getBaseBill();
            if (baseBillObj == null) {
                return;
            }
            // Reloads from the detail id stored on the bill rather than the form parameter. After
            // a save has reset it to 0, this shows the pass message and zero counters.
            this.initView(baseBillObj.getLong(INSPECT_DETAIL_ENTITY));
        }
        else if ("eafc_save".equals(key)) {
            // Both values are custom parameters supplied by the opener: the detail id and the page
            // id of the list page that receives the success message.
            Long detailId = this.getView().getFormShowParameter().getCustomParam("detailId");
            String preListPageId = this.getView().getFormShowParameter().getCustomParam("preListPage");
            IFormView preListPage = this.getView().getView(preListPageId);
            // The result record is found through the id of its inspect-detail entry and fully
            // loaded, so its manual item list can be written back with update.
            QFilter qFilter = new QFilter("eafc_inspect_detail.id", "=", detailId);
            DynamicObject dynamicObject = BusinessDataServiceHelper
                    .loadSingle("eafc_four_inspect_result", qFilter.toArray());
            if (dynamicObject == null) {
                this.getView().showTipNotification("找不到检测结果");
                return;
            }
            dynamicObject.getDynamicObjectCollection("eafc_inspect_detail");
            DynamicObjectCollection eafcEntity = this.getModel().getEntryEntity("eafc_entity");
            List<String> manualCheckItem = new ArrayList<>();
            // The stored list is a comma-joined string; its items are kept first and newly ticked
            // items are appended after them.
            if (StringUtil.isNotEmpty((Object) dynamicObject.getString("eafc_manual_items"))) {
                List<String> existingManualItem = new ArrayList<>(
                        Arrays.asList(dynamicObject.getString("eafc_manual_items").split(",")));
                manualCheckItem.addAll(existingManualItem);
            }
            int selectRowCount = 0;
            int strictNum = 0;
            int seriousNum = 0;
            int mildNum = 0;
            // Counts ticked rows, and rows of each severity whether ticked or not. The labels
            // compared here are the exact strings setEntityValue writes for levels 1, 2 and 3.
            // Rows already rechecked were removed in initView, so they are not counted.
            for (int i = 0; i < eafcEntity.size(); i++) {
                DynamicObject rowEntity = eafcEntity.get(i);
                if ("true".equals(rowEntity.getString("eafc_manualcheck"))) {
                    manualCheckItem.add(rowEntity.getString("eafc_inspect_item"));
                    selectRowCount++;
                }
                if ("严格管控(必须处理)".equals(rowEntity.getString("eafc_inspect_type"))) {
                    strictNum++;
                }
                if ("重度提醒(选择性处理)".equals(rowEntity.getString("eafc_inspect_type"))) {
                    seriousNum++;
                }
                if ("轻度提醒(选择性处理)".equals(rowEntity.getString("eafc_inspect_type"))) {
                    mildNum++;
                }
            }

            // With nothing ticked the error is shown and nothing is saved.
            if (selectRowCount == 0) {
                this.getView().showErrorNotification("请至少勾选一条数据！");
                return;
            }
            // Example: the grid holds two strict rows and nothing else, and the user ticks both.
            // strictNum 2 equals selectRowCount 2 and the other counts are 0, so the bill's detail
            // reference is set to 0. With even one serious or mild row left, the reference is
            // kept.
            if (strictNum == selectRowCount && seriousNum == 0 && mildNum == 0) {
                DynamicObject baseBill = this.getBaseBill();
                if (StringUtil.isNotEmpty(baseBill)) {
                    baseBill.set("eafc_inspect_detail", 0L);
                    // Invoice bills are saved directly, and bills of any other entity go through
                    // VolumeUtil.syncBaseBillData.
                    if ("eafc_invoice".equals(baseBill.getDataEntityType().getName())) {
                        SaveServiceHelper.save(new DynamicObject[] {baseBill});
                    }
                    else {
                        VolumeUtil.syncBaseBillData(new DynamicObject[] {baseBill});
                    }
                }
            }
            // The merged list is stored even when neither bill update below applies, so ticked
            // items disappear from the grid on reload.
            dynamicObject.set("eafc_manual_items", String.join(",", manualCheckItem));
            SaveServiceHelper.update(dynamicObject);
            // Looser than the check above: serious and mild rows do not block it. For example, one
            // strict row ticked alongside three mild rows still marks the bill passed and records
            // the behaviour.
            if (strictNum == selectRowCount) {
                DynamicObject baseBill = this.getBaseBill();
                if (StringUtil.isNotEmpty(baseBill)) {
                    manualCheckPass(baseBill);
                    BehaviorSaveService.saveBehavior(new DynamicObject[] {baseBill},
                            FpyBehaviorLogConstant.Behavior.VAR_2.getValue());
                }
            }
            // The opener list page is told as well as this form.
            preListPage.showSuccessNotification("复检成功，" + selectRowCount + "条数据！");
            this.getView().showSuccessNotification("复检完成，共" + selectRowCount + "条数据！");
            // Rebuilding the grid makes the just-ticked rows drop out, since initView removes
            // items found in the stored manual list.
            this.getModel().deleteEntryData("eafc_entity");
            DynamicObject baseBillObj = this.getBaseBill();
            if (baseBillObj == null) {
                return;
            }
            this.initView(baseBillObj.getLong(INSPECT_DETAIL_ENTITY));
        }
    }

    @Override
    public void afterCreateNewData(EventObject event) {
        super.afterCreateNewData(event);
        // The first display uses the detail id passed by the opener; later reloads use the id
        // stored on the base bill.
        Long detailId = this.getView().getFormShowParameter().getCustomParam("detailId");
        this.initView(detailId);
    }

    /**
     * 表格操作列按钮监听
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // Only successful operations are handled; a null operation result is treated as success.
        if (afterDoOperationEventArgs.getOperationResult() != null
                && !afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            return;
        }
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // 相关匹配，打开凭证匹配表单
        if ("related_match".equals(operateKey)) {
            this.openMatchForm();
        }
        else if ("handle_edit".equals(operateKey)) {
            openAddOrEditForm();
        }
        else if ("handle_add".equals(operateKey)) {
            openAddOrEditForm();
        }
        else if ("recheck".equals(operateKey)) {
            // Loads the voucher by the form's rowId parameter on a pool thread that carries the
            // current request context.
            Object rowId = this.getView().getFormShowParameter().getCustomParam("rowId");
            ThreadPools.executeOnceIncludeRequestContext(this.getPluginName(),
                    () -> BusinessDataServiceHelper.loadSingle("eafc_voucher",
                            EafcUtil.getAllFieldSql("eafc_voucher", new String[0]),
                            new QFilter[] {new QFilter("id", "=", rowId)}));
        }
    }

    @Override
    public void initialize() {
        super.initialize();
        EntryGrid entryGrid = this.getControl("eafc_entity");
        // Runs as each grid cell is packaged for the client. For the "eafc_operationcolumnap"
        // column, a button is made visible and unlocked only when the row's comma-separated
        // operate key contains the matching deal constant. Buttons without a match keep their
        // designed state. Rows with an empty operate key return before any change.
        entryGrid.addPackageDataListener(pkEvent -> {
            String operateKeysStr = (String) pkEvent.getRowData().get("eafc_operate_key");
            if (StringUtils.isEmpty(operateKeysStr)) {
                return;
            }
            List<String> operateKeys = Arrays.asList(operateKeysStr.split(","));
            if (pkEvent.getSource() instanceof OperationColumn
                    && "eafc_operationcolumnap".equalsIgnoreCase(((OperationColumn) pkEvent.getSource()).getKey())) {
                List<OperationColItem> operationColItems = (List<OperationColItem>) pkEvent.getFormatValue();
                for (OperationColItem operationColItem : operationColItems) {
                    if ("related_match"
                            .equalsIgnoreCase(operationColItem.getOperationKey())
                            && operateKeys.contains(InspectConstant.DEAL_OPERATE_RELATED_MATCH)) {
                        operationColItem.setVisible(true);
                        operationColItem.setLocked(false);
                    }
                    else if ("handle_edit"
                            .equalsIgnoreCase(operationColItem.getOperationKey())
                            && operateKeys.contains(InspectConstant.DEAL_OPERATE_HANDLE_EDIT)) {
                        operationColItem.setVisible(true);
                        operationColItem.setLocked(false);
                    }
                    else if ("handle_add"
                            .equalsIgnoreCase(operationColItem.getOperationKey())
                            && operateKeys.contains(InspectConstant.DEAL_OPERATE_HANDLE_ADD)) {
                        operationColItem.setVisible(true);
                        operationColItem.setLocked(false);
                    }
                }
            }
        });
    }

    /**
     * Rebuilds header labels and grid rows for one detail id. It assumes the grid is already
     * empty, because rows are only appended.
     */
    private void initView(Long detailId) {
        Label strictNumLabel = this.getControl("eafc_unaccess");
        Label seriousNumLabel = this.getControl("eafc_serious");
        Label mildNumLabel = this.getControl("eafc_mild");
        // A null or zero id means there is no detail, so the pass notice is shown with all three
        // counters at 0 and no rows are loaded.
        if (detailId == null || detailId == 0L) {
            this.getView().showSuccessNotification("检测通过，无检测详情");
            strictNumLabel.setText(String.valueOf(0));
            seriousNumLabel.setText(String.valueOf(0));
            mildNumLabel.setText(String.valueOf(0));
            return;
        }
        QFilter idFilter = new QFilter("eafc_inspect_detail.id", "=", detailId);
        // One query on the result entity reads detail-entry fields by dotted path along with the
        // header's manual item list; queryOne yields a single row or null.
        DynamicObject inspectDetailObj = QueryServiceHelper.queryOne(
                "eafc_four_inspect_result",
                "eafc_inspect_detail.eafc_real_check_detail_tag,eafc_inspect_detail.eafc_complete_detail_tag,eafc_inspect_detail.eafc_usable_check_detail_tag,"
                        + "eafc_inspect_detail.eafc_safe_check_detail_tag, eafc_inspect_detail.eafc_file_code, eafc_inspect_detail.eafc_period,"
                        + " eafc_inspect_detail.eafc_strict_item_num, eafc_inspect_detail.eafc_serious_item_num,"
                        + "eafc_inspect_detail.eafc_mild_item_num, eafc_inspect_detail.eafc_base_billid,eafc_check_type,eafc_result,eafc_manual_items",
                idFilter.toArray());

        if (inspectDetailObj == null) {
            this.getView().showTipNotification("当前文件无检测详情");
            return;
        }
        // Stores the bill id in the model, where getBaseBill and openMatchForm read it later.
        this.getModel().setValue("eafc_base_billid", inspectDetailObj.get("eafc_inspect_detail.eafc_base_billid"));
        // 凭证归档编号
        String fileCode = inspectDetailObj.getString("eafc_inspect_detail.eafc_file_code");
        // 日期
        String period = inspectDetailObj.getString("eafc_inspect_detail.eafc_period");
        // Keeps only the first ten characters of the period text; null or shorter values pass
        // through unchanged.
        if (period != null && period.length() > 10) {
            period = period.substring(0, 10);
        }
        Label fileCodeLabel = this.getControl("eafc_file_code");
        fileCodeLabel.setText(fileCode);
        Label periodLabel = this.getControl("eafc_period");
        periodLabel.setText(period);
        // 严格管控个数
        int strictNum = inspectDetailObj.getInt("eafc_inspect_detail.eafc_strict_item_num");
        // 重度提醒个数
        int seriousNum = inspectDetailObj.getInt("eafc_inspect_detail.eafc_serious_item_num");
        // 轻度提醒个数
        int mildNum = inspectDetailObj.getInt("eafc_inspect_detail.eafc_mild_item_num");
        // The counters come from the stored counts, not from the grid, so they do not drop when
        // rechecked rows are removed below.
        strictNumLabel.setText(String.valueOf(strictNum));
        seriousNumLabel.setText(String.valueOf(seriousNum));
        mildNumLabel.setText(String.valueOf(mildNum));
        // 检测真实性
        String realInspectDetailStr = inspectDetailObj
                .getString("eafc_inspect_detail.eafc_real_check_detail_tag");
        // Rows are appended in this order: real, complete, usable, then safe.
        this.setInspectEntity(realInspectDetailStr);
        // 检测完整性
        String completeInspectDetailStr = inspectDetailObj
                .getString("eafc_inspect_detail.eafc_complete_detail_tag");
        this.setInspectEntity(completeInspectDetailStr);
        // 有效性
        String usableInspectDetailStr = inspectDetailObj
                .getString("eafc_inspect_detail.eafc_usable_check_detail_tag");
        this.setInspectEntity(usableInspectDetailStr);
        // 安全性
        String safeInspectDetailStr = inspectDetailObj
                .getString("eafc_inspect_detail.eafc_safe_check_detail_tag");
        this.setInspectEntity(safeInspectDetailStr);
        // 已人为复检
        String manualItems = inspectDetailObj.getString("eafc_manual_items");
        if (StringUtil.isNotEmpty((Object) manualItems)) {
            List<String> manualItemList = Arrays.asList(manualItems.split(","));
            DynamicObjectCollection eafcEntity = this.getModel().getEntryEntity("eafc_entity");
            int rowSize = eafcEntity.size();
            // The loop runs backwards so that deleting row i does not shift rows still to be
            // visited. For example, with rows 0–3 and items at rows 1 and 3 listed, row 3 is
            // deleted and then row 1.
            for (int i = rowSize - 1; i >= 0; i--) {
                DynamicObject rowEntity = eafcEntity.get(i);
                if (manualItemList.contains(rowEntity.getString("eafc_inspect_item"))) {
                    this.getModel().deleteEntryRow("eafc_entity", i);
                }
            }
        }
    }

    /**
     * Expects a JSON array of objects, each with an integer "level" and a "detail" array. An empty
     * string, an empty array, or an entry with no details adds nothing.
     */
    private void setInspectEntity(String inspectStr) {
        if (StringUtils.isEmpty(inspectStr)) {
            return;
        }
        JSONArray inspectJsonArray = JSON.parseArray(inspectStr);
        if (inspectJsonArray == null || inspectJsonArray.size() == 0) {
            return;
        }
        for (int i = 0; i < inspectJsonArray.size(); i++) {
            JSONObject inspectJson = inspectJsonArray.getJSONObject(i);
            int level = inspectJson.getIntValue("level");
            JSONArray inspectDetails = inspectJson.getJSONArray("detail");
            if (inspectDetails == null || inspectDetails.isEmpty()) {
                continue;
            }
            // Levels 1, 2 and 3 map to the three severity labels counted on save. A missing level
            // reads as 0 and, like any other value, falls to default and is skipped.
            switch (level) {
                case 1:
                    this.setEntityValue(inspectDetails, inspectJson,
                            "严格管控(必须处理)", level);
                    break;
                case 2:
                    this.setEntityValue(inspectDetails, inspectJson,
                            "重度提醒(选择性处理)", level);
                    break;
                case 3:
                    this.setEntityValue(inspectDetails, inspectJson,
                            "轻度提醒(选择性处理)", level);
                    break;
                default:
            }
        }
    }

    /**
     * Adds one grid row per detail element. An element may be an object with "deal" and "result",
     * or a plain value used as the result text. A plain value has no deal id, so its handle way
     * and operate key stay unset.
     */
    private void setEntityValue(JSONArray inspectDetails, JSONObject inspectJson, String inspectType,
            int level) {
        for (int j = 0; j < inspectDetails.size(); j++) {
            final JSONObject inspectDetail;
            if (inspectDetails.get(j) instanceof JSONObject) {
                inspectDetail = inspectDetails.getJSONObject(j);
            } else {
                inspectDetail = new JSONObject();
                inspectDetail.put("result", inspectDetails.getString(j));
            }
            int rowIndex = this.getModel().createNewEntryRow("eafc_entity");
            this.getModel().setValue("eafc_inspect_type", inspectType, rowIndex);
            this.getModel().setValue("eafc_inspect_item", inspectDetail.getString("deal"),
                    rowIndex);
            this.getModel().setValue("eafc_inspect_result", inspectDetail.getString("result"),
                    rowIndex);
            String dealOperateId = inspectDetail.getString("deal");
            if (StringUtils.isNotBlank(dealOperateId)) {
                // The enum supplies the handling step text and the operate key string that the
                // package-data listener in initialize parses to show buttons.
                InspectDealOperateEnum inspectDealOperateEnum = InspectDealOperateEnum
                        .getOperateEnum(dealOperateId);
                this.getModel().setValue("eafc_handle_way", inspectDealOperateEnum.getDealStep(),
                        rowIndex);
                String operateStr = inspectDealOperateEnum.getOperate();
                this.getModel().setValue("eafc_operate_key", operateStr, rowIndex);
                // The check box is disabled for any level other than 1 and for the listed deal
                // ids, so only strict rows can be ticked. For example, a level 2 row is always
                // locked.
                if (UN_MANUAL_CHECK_LIST.contains(dealOperateId)
                        || level != 1) {
                    this.getView().setEnable(Boolean.FALSE, rowIndex, "eafc_manualcheck");
                }
            }
        }
    }

    /**
     * 打开凭证匹配表单
     */
    private void openMatchForm() {
        // Set by initView from the result record; it stays null when initView returned early.
        Object baseBillId = this.getModel().getValue("eafc_base_billid");
        if (baseBillId == null) {
            this.getView().showTipNotification("找不到凭证的id");
            return;
        }
        // The match form reads a list under "voucherIds"; here the list holds a single id.
        List<Object> voucherIds = new ArrayList<>(1);
        voucherIds.add(baseBillId);
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("eafc_voucher_match");
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setCustomParam("voucherIds", voucherIds);
        this.getView().showForm(formShowParameter);
    }

    private void openAddOrEditForm() {
        // getBaseBill has already shown a tip on failure, so a null result just ends the method.
        DynamicObject baseBillObj = this.getBaseBill();
        if (baseBillObj == null) {
            return;
        }
        Long id = baseBillObj.getLong("id");
        String category = baseBillObj.getString("eafc_business.eafc_fcategory_code");
        BusinessTypeConfig businessConfig = new BusinessTypeConfig();
        BillShowParameter bsp = new BillShowParameter();
        bsp.setPkId(id);
        // The form id is the layout file that the business-type config returns for the bill's
        // category code. getBaseBill guarantees the code is not empty.
        bsp.setFormId(businessConfig.getBusinessObjByBusNum(category).getLayoutFile());
        bsp.getOpenStyle().setShowType(ShowType.Modal);
        bsp.setStatus(OperationStatus.EDIT);
        StyleCss styleCss = new StyleCss();
        styleCss.setHeight("768");
        styleCss.setWidth("1366");
        bsp.getOpenStyle().setInlineStyleCss(styleCss);
        bsp.setShowTitle(true);
        this.getView().showForm(bsp);
    }

    /**
     * 根据模型中的基表id返回基表对象
     * 
     * @return 基表对象，找不到时返回null
     **/
    private DynamicObject getBaseBill() {
        // The id may be any object and is parsed from its text. Every failure path shows a tip and
        // returns null, so callers only need a null check.
        Object idObj = this.getModel().getValue("eafc_base_billid");
        if (idObj == null) {
            this.getView().showTipNotification("找不到基表的id");
            return null;
        }
        Long id = Long.parseLong(idObj.toString());
        // A zero id is treated the same as a missing one.
        if (id == 0L) {
            this.getView().showTipNotification("找不到基表的id");
            return null;
        }
        QFilter idFilter = new QFilter("id", "=", id);
        boolean exist = QueryServiceHelper
                .exists("eafc_base_bill", idFilter.toArray());
        DynamicObject baseBillObj = null;
        // The id is looked up in "eafc_base_bill" first and then in "eafc_invoice"; the first
        // entity where it exists is loaded.
        if (exist) {
            baseBillObj = BusinessDataServiceHelper
                    .loadSingle(id, "eafc_base_bill");
        }
        else {
            exist = QueryServiceHelper.exists("eafc_invoice", idFilter.toArray());
            if (exist) {
                baseBillObj = BusinessDataServiceHelper
                        .loadSingle(id, "eafc_invoice");
            }
        }
        if (baseBillObj == null) {
            this.getView().showTipNotification("找不到基表信息");
            return null;
        }
        // A bill without a category code is rejected because openAddOrEditForm resolves its layout
        // from that code.
        String category = baseBillObj.getString("eafc_business.eafc_fcategory_code");
        if (StringUtils.isEmpty(category)) {
            this.getView().showTipNotification("找不到基表的三级门类");
            return null;
        }
        return baseBillObj;
    }

    /**
     * Marks the bill as inspected and passed, then syncs it; the save handler calls it only when
     * the strict row count equals the ticked count.
     */
    private void manualCheckPass(DynamicObject baseBill) {
        DynamicObject businessTypeObj = baseBill.getDynamicObject("eafc_business");
        // Without a business type the bill is left unchanged and only a log line is written.
        if (businessTypeObj == null) {
            log.info("四性检测-updateBaseBillStatus:找不到base_bill表的三级门类");
            return;
        }
        businessTypeObj.getInt("eafc_businesstype");
        if (StringUtils.isEmpty(baseBill.getString("eafc_data_stauts"))) {
            baseBill.set("eafc_data_stauts", EafcBaseBillConstant.DataStauts.VAR_2.getValue());
        }
        // 设置检测状态为已经检测
        baseBill.set("eafc_inspect_status", "1");
        baseBill.set("eafc_data_stauts", EafcBaseBillConstant.DataStauts.VAR_2.getValue());
        baseBill.set("eafc_check_result", "检测通过");
        VolumeUtil.syncBaseBillData(new DynamicObject[] {baseBill});
    }

}
