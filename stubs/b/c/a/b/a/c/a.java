/*
 * Stand-in for a class of an obfuscated library that ListCallback extends: the base handling of
 * a list it is given, here keeping it.
 */
package b.c.a.b.a.c;

import java.util.List;

public class a {

    protected List<String> list;

    public void a(List<String> list) {
        this.list = list;
    }
}
