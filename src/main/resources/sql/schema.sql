-- 档案整理方式：fk_eafc_combofield = 1 为当前方式
CREATE TABLE tk_eafc_manager_type (
    fid BIGINT PRIMARY KEY,
    fnumber VARCHAR(50) NOT NULL,
    fk_eafc_combofield INT NOT NULL
);
INSERT INTO tk_eafc_manager_type (fid, fnumber, fk_eafc_combofield) VALUES (1, '按卷整理', 1);
INSERT INTO tk_eafc_manager_type (fid, fnumber, fk_eafc_combofield) VALUES (2, '按件整理', 2);
