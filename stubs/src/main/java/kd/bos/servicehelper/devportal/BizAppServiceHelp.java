/* Stand-in for the host platform: business app and cloud lookups of the developer portal. */
package kd.bos.servicehelper.devportal;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class BizAppServiceHelp {

    private BizAppServiceHelp() {
    }

    /**
     * The app/cloud tree (a TreeNode root). The callers pass the app ids either as one String or
     * as a String[], hence the Object parameter.
     */
    public static Object getRuntimeSubsysTree(String cloudId, Object appIds, String nodeId, String type) {
        throw new UnsupportedOperationException("services: BizAppServiceHelp.getRuntimeSubsysTree is not in the stand-in yet");
    }

    public static DynamicObjectCollection getAllBizApps() {
        throw new UnsupportedOperationException("services: BizAppServiceHelp.getAllBizApps is not in the stand-in yet");
    }

    public static DynamicObjectCollection getAllBizAppsByCloudID(String cloudId) {
        throw new UnsupportedOperationException("services: BizAppServiceHelp.getAllBizAppsByCloudID is not in the stand-in yet");
    }

    public static DynamicObjectCollection getAllBizAppsByCloudID(List<String> cloudIds) {
        throw new UnsupportedOperationException("services: BizAppServiceHelp.getAllBizAppsByCloudID is not in the stand-in yet");
    }

    public static String getAppIdByAppNumber(String appNumber) {
        throw new UnsupportedOperationException("services: BizAppServiceHelp.getAppIdByAppNumber is not in the stand-in yet");
    }

    public static String getAppNumByAppId(String appId) {
        throw new UnsupportedOperationException("services: BizAppServiceHelp.getAppNumByAppId is not in the stand-in yet");
    }
}
