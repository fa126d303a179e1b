// Stand-in for the push SDK's core: a helper it lists at start.
package com.b.b;

public class b extends a {
}
