/*
 * Base for the per-user managers: it holds the acting user that subclass methods read and update.
 */
package de.cyreno.android.libs.clientbackend.shiny.user.manager;

import de.cyreno.android.libs.clientbackend.shiny.user.CFActingUser;

public abstract class AbstractUserManager {

    protected CFActingUser user;

    public AbstractUserManager(CFActingUser user) {
        this.user = user;
    }
}
