/*
 * Holds a nested static class ABC that check creates without an outer instance.
 */
package com.zenreno.bmssupport.interfaces;

public class StaticClass {

    void check(){
       ABC abc = new ABC();

    }

    static class ABC{


    }

}
