/*
 * Test form for the developer-portal permission service calls, driven by four buttons. A click
 * first reads the selected accounts, clouds and apps from multi-select base-data fields. It then
 * maps the authorizetype and assignpermmode values to enums and runs the service call that matches
 * the clicked control's key. The result is shown in a message. Nothing runs in a production
 * environment, and every action needs at least one account selected.
 */
package kd.bos.schedule.formplugin.tasktest;

import java.util.EventObject;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.devportal.api.DevPortalServiceResult;
import kd.bos.devportal.enums.AssignPermMode;
import kd.bos.devportal.enums.AuthorizeType;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.devportal.EnvTypeHelper;
import kd.bos.servicehelper.devportal.DevPortalServiceHelp;

public class DevPortalPermissionSample extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        // These keys must match the case labels in click, or a click falls through to default and
        // does nothing.
        this.addClickListeners("authorizedevperm", "deleteuserperm", "getpermapp", "getpermcloud");
    }

    @Override
    public void click(EventObject evt) {
        // Checked before the model is read, so in production a click only shows the notice.
        if (EnvTypeHelper.isProductEnv()) {
            this.getView().showTipNotification("prod env is not allowed use");
            return;
        }

        MulBasedataProp accountProp = (MulBasedataProp) this.getModel().getProperty("account");
        MulBasedataProp cloudProp = (MulBasedataProp) this.getModel().getProperty("cloud");
        MulBasedataProp appProp = (MulBasedataProp) this.getModel().getProperty("app");

        DynamicObjectCollection userIdObjs = (DynamicObjectCollection) this.getModel().getValue("account");
        DynamicObjectCollection cloudObjs = (DynamicObjectCollection) this.getModel().getValue("cloud");
        DynamicObjectCollection appObjs = (DynamicObjectCollection) this.getModel().getValue("app");

        // The property converts the selected rows into primary-key values; the cloud and app lists
        // that follow may be empty and are passed on unchanged.
        List<Object> userIds = accountProp.getRefBasedataPkValues(userIdObjs);
        if (userIds == null || userIds.isEmpty()) {
            this.getView().showMessage("account is null");
            return;
        }
        List<Object> cloudIds = cloudProp.getRefBasedataPkValues(cloudObjs);
        List<Object> appIds = appProp.getRefBasedataPkValues(appObjs);

        String authorizeTypeStr = (String) this.getModel().getValue("authorizetype");
        AuthorizeType authorizeType = null;
        AssignPermMode assignPermMode = null;

        // Any other value, including null, falls through to authorizeAppAndCloud.
        if ("app".equals(authorizeTypeStr)) {
            authorizeType = AuthorizeType.authorizeApp;
        } else if ("cloud".equals(authorizeTypeStr)) {
            authorizeType = AuthorizeType.authorizeCloud;
        } else {
            authorizeType = AuthorizeType.authorizeAppAndCloud;
        }

        String assignPermModeStr = (String) this.getModel().getValue("assignpermmode");
        // Anything other than "cover", null included, means APPEND.
        if ("cover".equals(assignPermModeStr)) {
            assignPermMode = AssignPermMode.COVER;
        } else {
            assignPermMode = AssignPermMode.APPEND;
        }

        Control source = (Control) evt.getSource();
        switch (source.getKey()) {
            case "authorizedevperm":
                // Only this action uses every selected account and the app and cloud lists; the
                // other three use just the first account.
                DevPortalServiceResult devPortalServiceResult = DevPortalServiceHelp.authorizeDevPortalPermission(userIds, authorizeType, assignPermMode, appIds, cloudIds);
                // %1s is a string with a minimum width of one, so it prints the full value, e.g.
                // "success:true,message:ok".
                this.getView().showMessage(String.format("success:%1s,message:%2s", devPortalServiceResult.getSuccess(), devPortalServiceResult.getMessage()));
                break;
            case "deleteuserperm":
                // The cast assumes the account's primary key is a Long; any other key type throws
                // ClassCastException here.
                DevPortalServiceResult devPortalServiceResult1 = DevPortalServiceHelp.deleteDevPortalPermissionByUser((Long) userIds.get(0));
                this.getView().showMessage(String.format("success:%1s,message:%2s", devPortalServiceResult1.getSuccess(), devPortalServiceResult1.getMessage()));
                break;
            case "getpermapp":
                Set<String> permissionAppByUser = DevPortalServiceHelp.getPermissionAppByUser((Long) userIds.get(0));
                // The returned set is serialised to JSON for display, e.g. ["a","b"].
                this.getView().showMessage(String.format("permissionAppByUser:%s", SerializationUtils.toJsonString(permissionAppByUser)));
                break;
            case "getpermcloud":
                Set<String> permissionCloudByUser = DevPortalServiceHelp.getPermissionCloudByUser((Long) userIds.get(0));
                this.getView().showMessage(String.format("permissionCloudByUser:%s", SerializationUtils.toJsonString(permissionCloudByUser)));
                break;
            default:
                break;
        }

    }
}
