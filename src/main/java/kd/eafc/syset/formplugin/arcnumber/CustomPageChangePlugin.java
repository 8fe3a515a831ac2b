/*
 * Reacts to property changes on a numbering-rule form whose detail rows each describe one code
 * segment, and writes back into the data model that the owning form plugin supplies. Each event
 * first passes a guard: a blank value on a required segment of attribute type VAR_1 is turned back
 * to its old value and the user gets a warning. The method then picks a branch by the name of the
 * changed property. A new attribute type reformats the row through ArcNumberUtil, and edits to the
 * set or shown fixed value copy into or clear eafc_fixval. A new business selection clears all
 * rows and the example, then writes a sample rule text chosen by the numbering tree and business
 * code. Only the first entry of the change set is read.
 */
package kd.eafc.syset.formplugin.arcnumber;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.eafc.common.constant.syset.EafcCustomArcnumberConstant;
import kd.eafc.common.util.FieldUtil;
import kd.eafc.common.util.QueryUtil;
import kd.eafc.common.util.StringUtil;
import kd.eafc.syset.utils.ArcNumberUtil;

/**
 * Not a plugin itself; the owning form plugin builds it with its model and passes property-change
 * events to changeByProperty.
 */
public class CustomPageChangePlugin {

    private AbstractFormPlugin formPlugin; // 插件引用
    private IDataModel dataModel; // 模型引用
    private FieldUtil fieldUtil; // 视图字段更新器

    /**
     * Both references are kept as given and shared with the FieldUtil built here, so field writes
     * reach the same model and view as the owning plugin.
     */
    public CustomPageChangePlugin(AbstractFormPlugin formPlugin, IDataModel dataModel) {
        this.formPlugin = formPlugin;
        this.dataModel = dataModel;
        this.fieldUtil = new FieldUtil(formPlugin, dataModel);
    }

    /**
     * 通过属性获取监听
     */
    public void changeByProperty(PropertyChangedArgs e) {
        // 属性名称
        String proName = e.getProperty().getName();
        // 获取工具类
        ArcNumberUtil util = new ArcNumberUtil(formPlugin, dataModel);
        // 改变的数据集
        ChangeData[] changeSet = e.getChangeSet();
        // 必填项控制逻辑
        if (changeSet != null && changeSet.length > 0) {
            // 获取修改信息实体
            ChangeData changeData = changeSet[0];
            // The row index of the first change locates the segment row; the label and
            // attribute-type lookups both read that row.
            int rowIndex = changeData.getRowIndex();
            // Label and attribute type come from the model at that row, not from the event, so
            // they show the row's current state.
            String fieldLabel = (String) this.dataModel.getValue("eafc_labelapnum", rowIndex);
            // A row counts as required only if its label contains the text "(必选)"; a null or blank
            // label skips the guard.
            if (StringUtil.isNotBlank(fieldLabel) && fieldLabel.contains("(必选)")) {
                String attributeType = (String) this.dataModel.getValue("eafc_attributetype", rowIndex);
                if (EafcCustomArcnumberConstant.Attributetype.VAR_1.getValue().equals(attributeType)) {
                    if (proName.equalsIgnoreCase("eafc_fixval_show")) {
                        String newValue = (String) changeData.getNewValue();
                        String oldValue = (String) changeData.getOldValue();
                        // An unchanged value needs no revert, so the method returns before any
                        // later branch runs.
                        if (StringUtil.equals(newValue, oldValue)) {
                            return;
                        }
                        if (StringUtil.isBlank(newValue)) {
                            // Writing the old value back restores the row. The return below then
                            // stops the later eafc_fixval_show branch from clearing eafc_fixval,
                            // length and initial on a required VAR_1 row.
                            this.dataModel.setValue(proName, oldValue, rowIndex);
                            // 不能为空
                            this.formPlugin.getView().showTipNotification("必选编码段不可改!");
                            return;
                        }
                    }
                }
            }
        }
        // For a null or empty change set nothing below runs; otherwise the branch is chosen by
        // property name, compared case-insensitively.
        if (changeSet != null && changeSet.length > 0) {
            if (proName.equalsIgnoreCase("eafc_attributetype")) {
                // With no numbering tree selected, the tree number is the empty string, and that
                // is what the util methods receive.
                DynamicObject numTree = (DynamicObject) this.dataModel.getValue("eafc_custom_numtree");
                String numTreeNum = numTree != null ? numTree.getString("number") : "";
                ChangeData changeData = changeSet[0];
                int rowIndex = changeData.getRowIndex();
                // String.valueOf avoids a cast on the new value; a null new value arrives as the
                // text "null".
                String attributetype = String.valueOf(e.getChangeSet()[0].getNewValue());
                // Read before recoverEntry runs, so formatEntry gets the fixed value the row held
                // when the type changed.
                String fixVal = (String) this.dataModel.getValue("eafc_fixval", rowIndex);
                // The calls run in the order written: the row is restored first, then formatted
                // for the new type, then given its default values, each call using the same row
                // index and tree number.
                util.recoverEntry(rowIndex, false);
                util.formatEntry(rowIndex, numTreeNum, fixVal, attributetype);
                util.initDefaultValueFormEntry(rowIndex, numTreeNum, false);
            } else if (proName.equalsIgnoreCase("eafc_fixval_set")) {
                // The row of the first change is the only row whose eafc_fixval can be updated
                // here.
                ChangeData changeData = changeSet[0];
                int rowIndex = changeData.getRowIndex();
                Object newValue = changeData.getNewValue();
                String attributeType = (String) this.dataModel.getValue("eafc_attributetype", rowIndex);
                // Only rows of type VAR_7 take the set value; for other types a change to
                // eafc_fixval_set leaves eafc_fixval as it was. The value is passed on as an
                // Object, with no cast.
                if (EafcCustomArcnumberConstant.Attributetype.VAR_7.getValue().equals(attributeType)) {
                    this.fieldUtil.setFieldValue("eafc_fixval", newValue, rowIndex);
                }
            } else if (proName.equalsIgnoreCase("eafc_fixval_show")) {
                ChangeData changeData = changeSet[0];
                int rowIndex = changeData.getRowIndex();
                String newValue = (String) changeData.getNewValue();
                String attributeType = (String) this.dataModel.getValue("eafc_attributetype", rowIndex);
                String fixVal = (String) this.dataModel.getValue("eafc_fixval", rowIndex);
                // Shown-value edits matter only for types VAR_1, VAR_5 and VAR_6, and only when
                // the new value is blank; a non-blank value changes nothing here. A blank on a
                // VAR_1 row whose label is required has already returned in the guard above.
                if (EafcCustomArcnumberConstant.Attributetype.VAR_1.getValue().equals(attributeType) || EafcCustomArcnumberConstant.Attributetype.VAR_5.getValue().equals(attributeType)
                    || EafcCustomArcnumberConstant.Attributetype.VAR_6.getValue().equals(attributeType)) {
                    if (StringUtil.isBlank(newValue)) {
                        this.fieldUtil.setFieldValue("eafc_fixval", newValue, rowIndex);
                        // 设置位数和初始值为0
                        this.fieldUtil.setFieldValue("eafc_length", 0, rowIndex);
                        this.fieldUtil.setFieldValue("eafc_initial", 0, rowIndex);
                    }
                }
            } else if (proName.equalsIgnoreCase("eafc_business_mult")) {
                ChangeData changeData = changeSet[0];
                // The cast expects the multi-select field to report its new value as a
                // DynamicObjectCollection.
                DynamicObjectCollection newValue = (DynamicObjectCollection) changeData.getNewValue();
                DynamicObject numTree = (DynamicObject) this.dataModel.getValue("eafc_custom_numtree");
                String numTreeNum = numTree != null ? numTree.getString("number") : "";
                // Only these four tree numbers react to a business change; for any other tree the
                // event does nothing. SYS_006 clears the rows and example but has no text branch
                // below.
                if ("SYS_003".equals(numTreeNum) || "SYS_004".equals(numTreeNum) || "SYS_006".equals(numTreeNum) || "SYS_008".equals(numTreeNum)) {
                    // 删除分录
                    this.dataModel.deleteEntryData("eafc_entryentity");
                    // 示例清空
                    this.dataModel.setValue("eafc_example", "");
                    // A null or empty selection stops here, after the rows and example are already
                    // cleared, and leaves eafc_textfield as it was.
                    if (newValue != null && !newValue.isEmpty()) {
                        // Only the first selected business is used; its number picks the sample
                        // text, compared case-insensitively, e.g. selecting "pz" under SYS_003
                        // shows the voucher file-number sample.
                        DynamicObject business = QueryUtil.mulDynamicCollectionConvertDynamicObjectArr(newValue).get(0);
                        String busNum = business.getString("number");
                        // Under SYS_003 the samples describe file numbers; a business code with no
                        // branch leaves the previous text in place.
                        if ("SYS_003".equals(numTreeNum)) {
                            if ("PZ".equalsIgnoreCase(busNum)) {
                                this.dataModel.setValue("eafc_textfield", "凭证，默认规则示例，文件编号：记0001（凭证字 +凭证号）");
                            } else if ("FP".equalsIgnoreCase(busNum)) {
                                this.dataModel.setValue("eafc_textfield", "发票，默认规则示例，文件编号：3100213130_15659054（发票号+发票代码）");
                            } else if ("DY".equalsIgnoreCase(busNum)) {
                                this.dataModel.setValue("eafc_textfield", "业务单据，默认规则示例，文件编号：FK00000001（业务单据编码）");
                            } else if ("HD".equalsIgnoreCase(busNum)) {
                                this.dataModel.setValue("eafc_textfield", "银行回单，默认规则示例，文件编号：0000000001（银行流水号）");
                            } else if ("ZZ".equalsIgnoreCase(busNum)) {
                                this.dataModel.setValue("eafc_textfield", "总账，默认规则示例，文件编号：ZZ-202401-0001（ZZ【常量】+会计期间+流水）");
                            } else if ("MXZ".equalsIgnoreCase(busNum)) {
                                this.dataModel.setValue("eafc_textfield", "明细账，默认规则示例，文件编号：MXZ-202401-0001（MXZ【常量】+会计期间+流水）");
                            } else if ("XJRJZ".equalsIgnoreCase(busNum)) {
                                this.dataModel.setValue("eafc_textfield", "现金日记账，默认规则示例，文件编号：XJRJZ-20240112-0001（CKRJZ【常量】+会计期间+流水）");
                            } else if ("CKRJZ".equalsIgnoreCase(busNum)) {
                                this.dataModel.setValue("eafc_textfield", "银行存款日记账，默认规则示例，文件编号：CKRJZ-20240112-0001（CKRJZ【常量】+会计期间+流水）");
                            } else if ("GDZCKP".equalsIgnoreCase(busNum)) {
                                this.dataModel.setValue("eafc_textfield", "固定资产，默认规则示例，文件编号：GDZCKP-20240112-0001（资产编码）");
                            } else if ("YB".equalsIgnoreCase(busNum)) {
                                this.dataModel.setValue("eafc_textfield", "月报，默认规则示例，文件编号：YB-202401-0001（YB【常量】+年份+月份+流水）");
                            } else if ("JB".equalsIgnoreCase(busNum)) {
                                this.dataModel.setValue("eafc_textfield", "季报，默认规则示例，文件编号：JB-202401-0001（JB【常量】+季度+流水）");
                            } else if ("BNB".equalsIgnoreCase(busNum)) {
                                this.dataModel.setValue("eafc_textfield", "半年，默认规则示例，文件编号：BNB-202401-0001（BNB【常量】+半年度+流水）");
                            } else if ("NB".equalsIgnoreCase(busNum)) {
                                this.dataModel.setValue("eafc_textfield", "年报，默认规则示例，文件编号：NB-2024-0001（NB【常量】+年份+流水）");
                            } else if ("DZD".equalsIgnoreCase(busNum)) {
                                this.dataModel.setValue("eafc_textfield", "银行对账单，默认规则示例，文件编号：DZD-20240112-0002（DZD【常量】+会计期间+流水）");
                            } else if ("YETJB".equalsIgnoreCase(busNum)) {
                                this.dataModel.setValue("eafc_textfield", "银行余额调节表，默认规则示例，文件编号：YETJB-20240112-0002（YETJB【常量】+会计期间+流水）");
                            } else if ("SWZL".equalsIgnoreCase(busNum)) {
                                this.dataModel.setValue("eafc_textfield", "税务资料，默认规则示例，文件编号：SWZL-202401-0002（SWZL【常量】+会计期间+流水）");
                            }
                        } else if ("SYS_004".equals(numTreeNum)) {
                            // Under SYS_004 the samples describe file titles, for the same list of
                            // business codes as under SYS_003.
                            if ("PZ".equalsIgnoreCase(busNum)) {
                                this.dataModel.setValue("eafc_textfield", "凭证，默认规则示例， 文件题名：2024-01记（会计期间+凭证字）");
                            } else if ("FP".equalsIgnoreCase(busNum)) {
                                this.dataModel.setValue("eafc_textfield", "发票，默认规则示例，文件题名：3100213130纸质专用发票（发票号+发票类型）");
                            } else if ("DY".equalsIgnoreCase(busNum)) {
                                this.dataModel.setValue("eafc_textfield", "业务单据，默认规则示例 文件题名：2022-01-01费用报销单（单据日期+单据类型）");
                            } else if ("HD".equalsIgnoreCase(busNum)) {
                                this.dataModel.setValue("eafc_textfield", "银行回单，默认规则示例，文件题名：2024-01-01银行回单（交易日期+银行回单【常量】）");
                            } else if ("ZZ".equalsIgnoreCase(busNum)) {
                                this.dataModel.setValue("eafc_textfield", "总账，默认规则示例，文件题名： 2024-01记（会计期间+总账【常量】）");
                            } else if ("MXZ".equalsIgnoreCase(busNum)) {
                                this.dataModel.setValue("eafc_textfield", "明细账，默认规则示例，文件题名： 2024-01明细账（会计期间+明细账【常量】）");
                            } else if ("XJRJZ".equalsIgnoreCase(busNum)) {
                                this.dataModel.setValue("eafc_textfield", "现金日记账，默认规则示例，文件题名： 2024-01现金日记账（会计期间+现金日记账【常量】）");
                            } else if ("CKRJZ".equalsIgnoreCase(busNum)) {
                                this.dataModel.setValue("eafc_textfield", "银行存款日记账，默认规则示例，文件题名： 2024-01银行存款日记账（会计期间+银行存款日记账【常量】）");
                            } else if ("GDZCKP".equalsIgnoreCase(busNum)) {
                                this.dataModel.setValue("eafc_textfield", "固定资产，默认规则示例，文件题名： 电脑（资产名称）");
                            } else if ("YB".equalsIgnoreCase(busNum)) {
                                this.dataModel.setValue("eafc_textfield", "月报，默认规则示例，文件题名： 2024-01资产负债表（年份+月份+报告类型）");
                            } else if ("JB".equalsIgnoreCase(busNum)) {
                                this.dataModel.setValue("eafc_textfield", "季报，默认规则示例，文件题名： 第一季度资产负债表（季度+报告类型）");
                            } else if ("BNB".equalsIgnoreCase(busNum)) {
                                this.dataModel.setValue("eafc_textfield", "半年，默认规则示例，文件题名： 2024年上半年资产负债表（年份+半年度+报告类型）");
                            } else if ("NB".equalsIgnoreCase(busNum)) {
                                this.dataModel.setValue("eafc_textfield", "年报，默认规则示例，文件题名： 2024年资产负债表（年份+报告类型）");
                            } else if ("DZD".equalsIgnoreCase(busNum)) {
                                this.dataModel.setValue("eafc_textfield", "银行对账单，默认规则示例，文件题名： 2024-01银行余额调节表（会计期间+银行对账单【常量】）");
                            } else if ("YETJB".equalsIgnoreCase(busNum)) {
                                this.dataModel.setValue("eafc_textfield", "银行余额调节表，默认规则示例，文件题名： 2024-01银行余额调节表（会计期间+银行余额调节表【常量】）");
                            } else if ("SWZL".equalsIgnoreCase(busNum)) {
                                this.dataModel.setValue("eafc_textfield", "税务资料，默认规则示例，文件题名： 2024-01纳税申报表（会计期间+申报类型）");
                            }
                        } else if ("SYS_008".equals(numTreeNum)) {
                            // Under SYS_008 only "DY" gets its own document rule text; every other
                            // business code, including unknown ones, gets the general document
                            // rule.
                            if ("DY".equalsIgnoreCase(busNum)) {
                                this.dataModel.setValue("eafc_textfield", "单据的文档的默认规则就是：单据名称_单据编号");
                            } else {
                                this.dataModel.setValue("eafc_textfield", "文档的默认规则就是：文件题名_文件编码");
                            }
                        }
                    }
                }
            }
        }
    }

}
