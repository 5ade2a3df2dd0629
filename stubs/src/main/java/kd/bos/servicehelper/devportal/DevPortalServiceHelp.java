/* Stand-in for the host platform: developer-portal permission services. */
package kd.bos.servicehelper.devportal;

import java.util.List;
import java.util.Set;

import kd.bos.devportal.api.DevPortalServiceResult;
import kd.bos.devportal.enums.AssignPermMode;
import kd.bos.devportal.enums.AuthorizeType;

public class DevPortalServiceHelp {

    private DevPortalServiceHelp() {
    }

    public static DevPortalServiceResult authorizeDevPortalPermission(List<Object> userIds, AuthorizeType authorizeType,
            AssignPermMode assignPermMode, List<Object> appIds, List<Object> cloudIds) {
        throw new UnsupportedOperationException("services: DevPortalServiceHelp.authorizeDevPortalPermission is not in the stand-in yet");
    }

    public static DevPortalServiceResult deleteDevPortalPermissionByUser(Long userId) {
        throw new UnsupportedOperationException("services: DevPortalServiceHelp.deleteDevPortalPermissionByUser is not in the stand-in yet");
    }

    public static Set<String> getPermissionAppByUser(Long userId) {
        throw new UnsupportedOperationException("services: DevPortalServiceHelp.getPermissionAppByUser is not in the stand-in yet");
    }

    public static Set<String> getPermissionCloudByUser(Long userId) {
        throw new UnsupportedOperationException("services: DevPortalServiceHelp.getPermissionCloudByUser is not in the stand-in yet");
    }
}
