/*
 * Tracks the progress of a task split into weighted sub-tasks, arranged as a tree. A node without
 * children uses its count as its duration. Otherwise its duration is the sum of its children's
 * durations, and its progress is their progress weighted by duration. Resolution, notification and
 * message publishing are passed up the parent chain through getNode. complete and reset discard
 * the children and set this node's own progress to 1 or 0.
 */
package com.selrenix.rest.gui.icon;

import java.util.ArrayList;
import java.util.List;

/**
 * Node of a Tree that may have Children (Both Nodes& Leafs)
 *
 * Each of the Children of the Tree Node will be maintained via its List
 * Instance.
 *
 */
public class TreeNode implements Element2 {
    protected ArrayList<Element2> children = new ArrayList<Element2>();

    /**
     * Weight of this node while it has no children; it is ignored once children exist.
     */
    private final long count;
    private final Element2 parent;

    TreeNode(long count, Element2 parent) {
        this.count = count;
        this.parent = parent;
    }

    @Override
    public Node2 getNode() {
        return parent.getNode();
    }

    @Override
    public boolean isResolved() {
        return getNode().isResolved();
    }

    @Override
    public boolean isDone() {
        return getProgress() > 0.9999f;
    }

    @Override
    public void resolve(Class c) {
        getNode().resolve(c);
    }
    
    @Override
    public List<Element2> getChildren() {
        return children;
    }

    @Override
    public void complete(String message) {
        children.clear();
        update(1, message);
    }

    @Override
    public void reset(String message) {
        children.clear();
        // Resetting makes sure the parent is resolved before progress is set back to zero.
        if(!parent.isResolved()) {
            parent.resolve(TreeNode.class);
        }
        update(0, message);
    }
    
    @Override
    public long getDuration() {
        if(children.isEmpty()) {
            return count;
        }
        long total = 0;
        for(Element2 child:children) {
            total += child.getDuration();
        }
        return total;
    }
    
    double progress = 0;
    @Override
    public double getProgress() {
        if(children.isEmpty()) {
            // Values above 0.999 snap to exactly 1, so rounding errors still count as finished.
            return progress > 0.999f ? 1:progress;
        }
        double total = 0;
        double denom = 1./getDuration();
        // children's progress weighted by their share of the total count
        for(Element2 child:children) {
            // With children of duration 3 and 1 at progress 1 and 0, the total is 1*(3/4) +
            // 0*(1/4) = 0.75.
            total += child.getProgress()*(child.getDuration()*denom);
        }
        return total > 0.999f ? 1:total;
    }
    
    @Override
    public boolean isNotified() {
        return getNode().isNotified();
    }

    @Override
    public void update(double progress, String message) {
        // Only the leaf value is stored; it is ignored once children exist, because getProgress
        // then uses the children.
        this.progress = progress;
        getNode().publish(message);
    }

    @Override
    public Element2 addChild(long count) {
        TreeNode child = new TreeNode(count,this);
        children.add(child);
        return child;
    }
}
