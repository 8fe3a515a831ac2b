// Stand-in for the Kingdee Cosmic platform: a message of an operation.
package kd.bos.entity.operate.result;

public interface IOperateInfo {
    Object getPkValue();

    String getMessage();
}
