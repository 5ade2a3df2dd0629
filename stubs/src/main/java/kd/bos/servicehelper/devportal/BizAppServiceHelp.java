/* Stand-in for the host platform: business app and cloud lookups of the developer portal. */
package kd.bos.servicehelper.devportal;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.tree.TreeNode;
import standin.Store;

/**
 * Apps are the store's bos_devportal_bizapp rows, clouds its bos_devportal_bizcloud rows; an app
 * belongs to the cloud its bizcloud field names.
 */
public class BizAppServiceHelp {

    private static final String APP = "bos_devportal_bizapp";

    private static final String CLOUD = "bos_devportal_bizcloud";

    private BizAppServiceHelp() {
    }

    /**
     * The runtime tree: a root (id "root") whose children are the clouds (data "cloud"), each
     * with its apps as children (data "app", parentid the cloud id); node ids are the cloud / app
     * ids, texts their names. cloudId, when given, keeps that cloud only; appIds (one id, a
     * String[] or a collection; null for no limit) keeps only those apps. A cloud without apps
     * has no children list. Only the app level (type "app", no nodeId) is in the stand-in.
     */
    public static Object getRuntimeSubsysTree(String cloudId, Object appIds, String nodeId, String type) {
        if (nodeId != null || !"app".equals(type)) {
            throw new UnsupportedOperationException("services: BizAppServiceHelp.getRuntimeSubsysTree with nodeId "
                    + nodeId + " and type " + type + " is not in the stand-in");
        }
        Set<String> onlyApps = appIds == null ? null
                : appIds instanceof String ? Collections.singleton((String) appIds)
                : appIds instanceof Object[] ? strings(Arrays.asList((Object[]) appIds))
                : strings((Collection<?>) appIds);
        TreeNode root = new TreeNode("", "root", "root");
        root.setIsOpened(true);
        List<DynamicObject> apps = Store.loadAll(APP);
        for (DynamicObject cloud : Store.loadAll(CLOUD)) {
            String id = String.valueOf(cloud.getPkValue());
            if (cloudId != null && !cloudId.equals(id)) {
                continue;
            }
            TreeNode cloudNode = new TreeNode(root.getId(), id, name(cloud), "cloud");
            root.addChild(cloudNode);
            for (DynamicObject app : apps) {
                String appId = String.valueOf(app.getPkValue());
                if (id.equals(cloudIdOf(app)) && (onlyApps == null || onlyApps.contains(appId))) {
                    cloudNode.addChild(new TreeNode(id, appId, name(app), "app"));
                }
            }
        }
        return root;
    }

    public static DynamicObjectCollection getAllBizApps() {
        DynamicObjectCollection apps = new DynamicObjectCollection();
        apps.addAll(Store.loadAll(APP));
        return apps;
    }

    public static DynamicObjectCollection getAllBizAppsByCloudID(String cloudId) {
        return getAllBizAppsByCloudID(Collections.singletonList(cloudId));
    }

    /** The apps whose cloud is one of the given ones. */
    public static DynamicObjectCollection getAllBizAppsByCloudID(List<String> cloudIds) {
        DynamicObjectCollection apps = new DynamicObjectCollection();
        for (DynamicObject app : Store.loadAll(APP)) {
            if (cloudIds != null && cloudIds.contains(cloudIdOf(app))) {
                apps.add(app);
            }
        }
        return apps;
    }

    /** The id of the app with this number, or null. */
    public static String getAppIdByAppNumber(String appNumber) {
        for (DynamicObject app : Store.loadAll(APP)) {
            if (appNumber != null && appNumber.equals(app.getString("number"))) {
                return String.valueOf(app.getPkValue());
            }
        }
        return null;
    }

    /** The number of the app with this id, or null. */
    public static String getAppNumByAppId(String appId) {
        DynamicObject app = appId == null ? null : Store.load(APP, appId);
        return app == null ? null : app.getString("number");
    }

    private static Set<String> strings(Collection<?> values) {
        Set<String> set = new HashSet<>();
        for (Object value : values) {
            set.add(String.valueOf(value));
        }
        return set;
    }

    private static String cloudIdOf(DynamicObject app) {
        DynamicObject cloud = app.getDynamicObject("bizcloud");
        return cloud == null ? null : String.valueOf(cloud.getPkValue());
    }

    private static String name(DynamicObject row) {
        Object name = row.get("name");
        return name == null ? null : name.toString();
    }
}
