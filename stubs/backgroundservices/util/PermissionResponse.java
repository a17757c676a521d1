// Stands in for the in-app billing service's inventory: the products owned.
package backgroundservices.util;

import java.util.Set;

public class PermissionResponse {
    private final Set<String> owned;

    PermissionResponse(Set<String> owned) {
        this.owned = owned;
    }

    public boolean hasPermission(String sku) {
        return owned.contains(sku);
    }
}
