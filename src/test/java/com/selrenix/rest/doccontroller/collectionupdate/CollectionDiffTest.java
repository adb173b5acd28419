package com.selrenix.rest.doccontroller.collectionupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** The 002 CollectionDiff.main prints the changes from [A,B,C] to [A,C,B]. */
public class CollectionDiffTest {

    @Test
    public void mainPrintsBMovedBetweenTheKeptAAndC() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream old = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            CollectionDiff.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        String first = out.toString().split("TIME:")[0];
        assertTrue(first, first.contains("\n 0    == A\n 1(1) -> B\n 2    == C"));
        // the string diff undone on the new text gives back the old one
        String printed = out.toString();
        assertEquals(printed.split("CHECK1")[1].split("\n")[0], printed.split("CHECK2")[1].split("\n")[0]);
    }
}
