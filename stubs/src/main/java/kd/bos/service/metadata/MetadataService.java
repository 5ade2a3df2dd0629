/* Stand-in for the host platform: the metadata service (gray-upgrade app info). */
package kd.bos.service.metadata;

import java.util.List;

public interface MetadataService {

    /** Each element is an AppInfo serialised as JSON. */
    List<String> loadGrayAppInfoList();
}
