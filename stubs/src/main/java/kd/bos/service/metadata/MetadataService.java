// Stand-in for the Kingdee Cosmic platform: metadata services.
package kd.bos.service.metadata;

public interface MetadataService {
    String loadEntityOperationMeta(String entityNumber, String operationKey);
}
