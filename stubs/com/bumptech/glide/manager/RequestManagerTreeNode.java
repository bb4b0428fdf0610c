// Stand-in for Glide's manager.RequestManagerTreeNode: only a constructor parameter type of RequestManager here.
package com.bumptech.glide.manager;

public interface RequestManagerTreeNode {
}
