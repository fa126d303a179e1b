// Stand-in for the push SDK: its environments.
package com.raltalix.b;

public enum c {
    development, production
}
