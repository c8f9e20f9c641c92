// Stand-in of the game server API's PermissionDefault: who holds a permission nobody was granted.
package org.bukkit.permissions;

public enum PermissionDefault {
    TRUE, FALSE, OP, NOT_OP;

    public boolean getValue(boolean op) {
        switch (this) {
            case TRUE:
                return true;
            case OP:
                return op;
            case NOT_OP:
                return !op;
            default:
                return false;
        }
    }

    /**
     * Fewer spellings than the server, which also takes t, f, operator, notadmin and the like.
     */
    public static PermissionDefault getByName(String name) {
        String n = name.toLowerCase().replace("_", "").replace(" ", "");
        if (n.equals("true")) return TRUE;
        if (n.equals("false")) return FALSE;
        if (n.equals("op") || n.equals("isop") || n.equals("admin")) return OP;
        if (n.equals("notop") || n.equals("!op")) return NOT_OP;
        return null;
    }
}
