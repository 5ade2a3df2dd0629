/* Stand-in for the host platform: developer-portal permission services. */
package kd.bos.servicehelper.devportal;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.devportal.api.DevPortalServiceResult;
import kd.bos.devportal.enums.AssignPermMode;
import kd.bos.devportal.enums.AuthorizeType;
import kd.bos.entity.EntityMetadataCache;
import standin.Store;

/**
 * The granted permissions are rows of bos_devportal_userperm in the store: user id, type ("app"
 * or "cloud") and target (the app / cloud id); a row's id is "user/type/target", so a grant
 * given twice is kept once.
 */
public class DevPortalServiceHelp {

    private static final String PERM = "bos_devportal_userperm";

    private DevPortalServiceHelp() {
    }

    /**
     * For each user: COVER first removes the user's rows; then authorizeApp grants the apps,
     * authorizeCloud the clouds, authorizeAppAndCloud both.
     */
    public static DevPortalServiceResult authorizeDevPortalPermission(List<Object> userIds, AuthorizeType authorizeType,
            AssignPermMode assignPermMode, List<Object> appIds, List<Object> cloudIds) {
        int granted = 0;
        for (Object userId : userIds) {
            Long user = Long.valueOf(String.valueOf(userId));
            if (assignPermMode == AssignPermMode.COVER) {
                removeAll(user);
            }
            if (authorizeType != AuthorizeType.authorizeCloud) {
                granted += grant(user, "app", appIds);
            }
            if (authorizeType != AuthorizeType.authorizeApp) {
                granted += grant(user, "cloud", cloudIds);
            }
        }
        return new DevPortalServiceResult(Boolean.TRUE,
                String.format("authorized %d permission(s) to %d user(s)", granted, userIds.size()));
    }

    public static DevPortalServiceResult deleteDevPortalPermissionByUser(Long userId) {
        int removed = removeAll(userId);
        return new DevPortalServiceResult(Boolean.TRUE, String.format("deleted %d permission(s)", removed));
    }

    /** The ids of the apps granted to the user, sorted. */
    public static Set<String> getPermissionAppByUser(Long userId) {
        return targets(userId, "app");
    }

    /** The ids of the clouds granted to the user, sorted. */
    public static Set<String> getPermissionCloudByUser(Long userId) {
        return targets(userId, "cloud");
    }

    private static int grant(Long user, String type, List<Object> targets) {
        int count = 0;
        for (Object target : targets == null ? List.of() : targets) {
            DynamicObject row = new DynamicObject(EntityMetadataCache.getDataEntityType(PERM));
            row.set("id", user + "/" + type + "/" + target);
            row.set("user", user);
            row.set("type", type);
            row.set("target", String.valueOf(target));
            Store.save(row);
            count++;
        }
        return count;
    }

    private static int removeAll(Long user) {
        int count = 0;
        for (DynamicObject row : Store.loadAll(PERM)) {
            if (user.equals(row.get("user"))) {
                Store.delete(PERM, row.getPkValue());
                count++;
            }
        }
        return count;
    }

    private static Set<String> targets(Long user, String type) {
        Set<String> targets = new TreeSet<>();
        for (DynamicObject row : Store.loadAll(PERM)) {
            if (user.equals(row.get("user")) && type.equals(row.getString("type"))) {
                targets.add(row.getString("target"));
            }
        }
        return targets;
    }
}
