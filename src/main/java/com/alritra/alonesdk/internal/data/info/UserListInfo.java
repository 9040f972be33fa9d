package com.alritra.alonesdk.internal.data.info;

import java.io.Serializable;
import java.util.List;

/**
 * The accounts the server knows for a token.
 */
public class UserListInfo implements Serializable {
    /**
     * Can be null if never set, so check it before iterating.
     */
    public List<ServerUserInfo> userList;
}
