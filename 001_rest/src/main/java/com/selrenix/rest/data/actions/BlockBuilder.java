/*
 * Collects data items into separate add, update and delete lists through chainable calls, then
 * turns them into one BlockAction carrying the description given at construction.
 */
package com.selrenix.rest.data.actions;

import com.selrenix.rest.data.FuzData;

import java.util.ArrayList;
import java.util.List;

public class BlockBuilder{

    public List<FuzData> addList=new ArrayList<>();
    public List<FuzData> updateList=new ArrayList<>();
    public List<FuzData> deleteList=new ArrayList<>();
    ActionDescr descr;

    public BlockBuilder(String description){
        this.descr=new ActionDescr(description);
    }

    public BlockBuilder add(FuzData d){
        addList.add(d);
        return this;
    }

    public BlockBuilder addAll(List<FuzData> data) {
        addList.addAll(data);
        return this;
    }

    public BlockBuilder update(FuzData d){
        updateList.add(d);
        return this;
    }

    public BlockBuilder delete(FuzData d){
        deleteList.add(d);
        return this;
    }

    /**
     * Actions are appended in a fixed order, all adds, then all updates, then all deletes,
     * whatever order the calls came in; the lists are not cleared, so a second build yields the
     * same actions again plus anything added since.
     */
    public BlockAction build(){
        BlockAction action=new BlockAction();
        action.description=descr;
        if(!addList.isEmpty()){
            for(FuzData act:addList){
                action.addAction(new AddAction(act));
            }
        }
        if(!updateList.isEmpty()){
            for(FuzData act:updateList){
                action.addAction(new UpdateAction(act));
            }
        }
        if(!deleteList.isEmpty()){
            for(FuzData act:deleteList){
                action.addAction(new DelAction(act));
            }
        }
        return action;
    }
    
}
