/*
 * Maintains an organisation-mapping form whose entry grid pairs a source organisation code and
 * source book code with a target archive organisation and book. Picking organisations in the
 * multi-select file-organisation field appends one grid row per picked organisation, pre-filled
 * with a fixed book type and the number mapping type, and then clears the field. The neworg
 * operation opens that same picker, so both paths end in afterF7Select. Saving is cancelled when
 * two rows share the same source organisation and source book pair. After data binding, a label
 * shows fixed usage notes.
 */
package kd.eafc.syset.formplugin;

import java.util.EventObject;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.MessageTypes;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Acts as its own F7 listener, so the select callbacks below receive events from every field it
 * registers on in registerListener.
 */
public class SysetOrgMappingFormPlugin extends AbstractFormPlugin implements BeforeF7SelectListener, AfterF7SelectListener {

    private static final String FPY_TIPS_SIMPLE_SETP = "fpy_tips_simple_step";

    private static final String FPY_FILE_ORG = "fpy_fileorg";

    private static final String ENTRY_ENTITY = "entryentity";

    private static final String ENTRY_FPY_TAR_ORG = "fpy_tarorg";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        // The file-organisation field gets both callbacks, and afterF7Select turns its picks into
        // new grid rows.
        MulBasedataEdit fileOrg = this.getControl(FPY_FILE_ORG);
        fileOrg.addBeforeF7SelectListener(this);
        fileOrg.addAfterF7SelectListener(this);

        // The per-row target organisation only gets the before-select hook, so picking there never
        // reaches afterF7Select and adds no rows.
        BasedataEdit tarOrg = this.getControl(ENTRY_FPY_TAR_ORG);
        tarOrg.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterBindData(EventObject e) {
        // The four notes are joined with newlines into one label text. They cover mapping by
        // organisation code only, the fallback to identical codes when no mapping is set, the rule
        // that one source code may not map to several archive organisations, and the minimum
        // columns for a batch import.
        String s1 = "1、仅支持按照组织编码进行映射，未配置组织映射，系统将默认以接收到的组织编码与归档组织编码绝对映射，配置了组织映射系统将优先按照组织映射获取归档数据\n";
        String s2 = "2、系统来源组织编码不可同时映射多个归档组织\n";
        String s3 = "3、机构问题仅支持机构问题编码映射\n";
        String s4 = "4、批量引入组织映射表模板中最少填入字段来源组织编码、归档组织编码，如缺失一方编码，则判断为未导入成功\n";
        String tips = s1 + s2 + s3 + s4;
        Label label = this.getControl(FPY_TIPS_SIMPLE_SETP);
        label.setText(tips);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        // Only save and neworg are handled here, and other operation keys pass through untouched.
        FormOperate source = (FormOperate) args.getSource();
        String key = source.getOperateKey();
        if ("save".equals(key)) {
            DynamicObjectCollection coll = this.getModel().getEntryEntity(ENTRY_ENTITY);
            if (coll != null) {
                int size = coll.size();
                Set<Integer> removeIndexSet = new HashSet<>();
                Set<String> srcZhRepeatSet = new HashSet<>();
                // srcZhRepeatSet holds every source pair seen so far, while repeatNumSet keeps
                // each duplicate once, in the order it first repeated, for the error message.
                Set<String> repeatNumSet = new LinkedHashSet<>();

                for (int i = 0; i < size; i++) {
                    DynamicObject row = (DynamicObject) coll.get(i);
                    String srcOrgNum = row.getString("fpy_number");
                    String srcBookNum = row.getString("fpy_srcaccountnum");
                    DynamicObject tarOrg = row.getDynamicObject("fpy_tarorg");
                    String tarBookNum = row.getString("fpy_taraccount");

                    //判断系统来源组织不可和归档组织多个相同时映射多个
                    String tmpSrcZhNum = "[" + srcOrgNum + ":" + srcBookNum + "]";
                    String tmpTarZhNum = "[" + tarOrg + ":" + tarBookNum + "]";
                    // For example, two rows with fpy_number A01 and book B1 both give [A01:B1], so
                    // the second add returns false and the key is recorded. A null code is
                    // concatenated as the text null, so rows that lack the same code still
                    // collide.
                    if (!srcZhRepeatSet.add(tmpSrcZhNum)) {
                        repeatNumSet.add(tmpSrcZhNum);
                    }
                }
                int[] removeIndexs = removeIndexSet.stream().mapToInt(Integer::intValue).toArray();
                if (removeIndexs.length > 0) {
                    this.getModel().deleteEntryRows(ENTRY_ENTITY, removeIndexs);
                }

                // Any duplicate blocks the save. The dialog lists the keys joined by commas, and
                // setCancel stops the save operation.
                if (repeatNumSet.size() > 0) {
                    String repeatNums = String.join(",", repeatNumSet);
                    this.getView().showMessage("保存失败",
                            "系统[来源组织:来源机构/问题]编码(" + repeatNums + ")不可同时映射多个归档组织",
                            MessageTypes.Default);
                    args.setCancel(true);
                }
            }
        } else if ("neworg".equals(key)) {
            // Clicking the field opens its picker, and the chosen organisations are added as rows
            // by afterF7Select.
            MulBasedataEdit fileOrg = this.getControl(FPY_FILE_ORG);
            fileOrg.click();
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
    }

    @Override
    public void afterF7Select(AfterF7SelectEvent evt) {
        ListSelectedRowCollection coll = evt.getListSelectedRowCollection();
        // A null or empty selection leaves the grid untouched.
        if (coll != null && coll.size() > 0) {
            IDataModel model = this.getModel();
            DynamicObjectCollection entryEntity = model.getEntryEntity(ENTRY_ENTITY);

            // One book-type reference, built from its id only, is shared by every row added in
            // this pass as its fpy_taraccount.
            DynamicObject bookType = BusinessDataServiceHelper.newDynamicObject("eafc_book_type");
            bookType.set("id", 1467364546044767232L);

            for (ListSelectedRow row : coll) {
                // Each organisation reference carries only the picked primary key. A row without a
                // key is skipped before any grid row is created, so it adds nothing.
                DynamicObject orgInfo = BusinessDataServiceHelper.newDynamicObject("eafc_arc_org");

                Object pk = row.getPrimaryKeyValue();
                if (pk == null) {
                    continue;
                }
                orgInfo.set("id", pk);

                // addNew appends at the end, so existing mappings keep their positions.
                DynamicObject newRow = entryEntity.addNew();
                newRow.set(ENTRY_FPY_TAR_ORG, orgInfo);
                newRow.set("fpy_taraccount", bookType);
                newRow.set("fpy_mappingtype", "number");
            }
            // The picks are kept only as grid rows, not in the field itself. The cache update and
            // view refresh make the appended rows show in the grid.
            model.setValue(FPY_FILE_ORG, null);
            this.getModel().updateEntryCache(entryEntity);
            this.getView().updateView(ENTRY_ENTITY);
        }
    }
}
