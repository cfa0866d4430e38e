package com.dalletor.jimsdk.dynamic.cache;

import com.dalletor.jimsdk.dynamic.model.NodeModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The latest ranking of the enterprise's nodes, best first.
 */
public class IDNodeCacheManage {
    private volatile List<NodeModel> nodes = new ArrayList<>();

    public void updateNodes(List<NodeModel> ranking) {
        nodes = new ArrayList<>(ranking);
    }

    /** The best node that answered, or null before any did. */
    public NodeModel getBestNode() {
        List<NodeModel> current = nodes;
        return current.isEmpty() || !current.get(0).isAvailable() ? null : current.get(0);
    }
}
