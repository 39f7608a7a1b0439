/*
 * Calls the inherited a with the string list, then passes the owner and list to e.access$4700.
 */
package b.c.a.b.a.g;

import java.util.List;

class ListCallback extends b.c.a.b.a.c.a {
    final e owner;

    ListCallback(e owner) {
        this.owner = owner;
    }

    @Override
    public void a(List<String> dlList) {
        super.a(dlList);
        e.access$4700(this.owner, dlList);
    }
}
