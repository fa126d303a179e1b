// Stand-in for the push SDK's core: the base of the helpers it lists at start (none of their
// members is called).
package com.b.b;

public abstract class a {
}
