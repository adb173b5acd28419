/*
 * Test document that keeps one Schedule and registers scenes and schedules with the document
 * through add as they are attached.
 */
package com.selrenix.rest.test.testdata;

import com.selrenix.serialization.data.Document;

import java.util.HashMap;

//class for Unit Tests
public class testDocument extends Document {

    public testDocument() {

    }

    public Schedule schedule = new Schedule();

    /**
     * Adds the scene to both the current schedule's list and the document itself.
     */
    public void addScene(Scene scene) {
        schedule.scenes.add(scene);
        add(scene);
    }

    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
        add(schedule);
    }

    @Override
    public HashMap<String, Object> getData(int inheritanceLevel) {
        HashMap<String, Object> result = super.getData(inheritanceLevel);
        result.put("schedule", schedule);
        return result;
    }

    @Override
    public void setData(HashMap<String, Object> data, int inheritanceLevel) {
        super.setData(data, inheritanceLevel);
        // Replaces the schedule reference directly, without calling add.
        schedule = (Schedule) data.get("schedule");
    }
}
