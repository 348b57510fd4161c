// Stand-in for the Getui push SDK (com.igexin.sdk), which no registry serves: only the members this app calls.
package com.igexin.sdk;

public interface IUserLoggerInterface {
    void log(String s);
}
