/*
 * Stand-in for a class of an obfuscated library that ListCallback hands lists to through its
 * accessor; it keeps the last one.
 */
package b.c.a.b.a.g;

import java.util.List;

public class e {

    private List<String> list;

    static void access$4700(e owner, List<String> list) {
        owner.list = list;
    }
}
