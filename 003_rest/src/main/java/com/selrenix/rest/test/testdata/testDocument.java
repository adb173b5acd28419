/*
 * Document owning one Schedule: addScene puts each scene in the schedule's list and registers it
 * with add, and toMap and fromMap carry the schedule under the key "schedule".
 */
package com.selrenix.rest.test.testdata;

import com.selrenix.serialization.data.Document;

import java.util.HashMap;

public class testDocument extends Document {

    public Schedule schedule;
    
    public testDocument()
    {
        // This default schedule is not passed to add, unlike one given to setSchedule.
        schedule = new Schedule();
    }

    public void addScene(Scene s)
    {
        schedule.scenes.add(s);
        add(s);
    }

    public void setSchedule(Schedule s)
    {
        schedule = s;
        add(s);
    }
    
    @Override
    public HashMap<String,Object> toMap(int version)
    {
        HashMap<String,Object> hm = super.toMap(version);
        hm.put("schedule", schedule);
        return hm;
    }
    
    @Override
    @SuppressWarnings("unchecked")
    public void fromMap(HashMap<String,Object> data, int version)
    {
        super.fromMap(data, version);
        schedule = (Schedule) data.get("schedule");
    }
    
    

}
