package com.appspot.usbhidterminal;

import java.nio.ByteBuffer;

public class CallerID{
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void processData(String frame){
        byte[] data = frame.getBytes();
        /*
         * LINE CONNECTION: ([ 02 05 x0t ])
         * (x)->No. of line
         * (t)->No. of line that has been taken
         *
         */

        if (data[0] == 2) {
            if (data[1] == 5) {
                this.data="line No = " + ((data[2] >>> 4) + 1) + "\n" + "taken No = " + ((data[2] & 0x0f) ) + "\n";
            }

            /*
             * OFF HOOK: ([ 02 04 x0 ])
             * (x)->No. of line
             *
             */
            if (data[1] == 4) {
                this.data = "hook off line No = " + ((data[2] >>> 4) + 1) + "\n";
            }
            /*
             * DISCONNECT: ([ 02 07 x0 ])
             * (x)->No. of line
             *
             */
            if (data[1] == 7) {
                this.data = ("disconnect line No = " + ((data[2] >>> 4) + 1) + "\n");
            }
            /*
             * MISSED CALL COUNT: ([ 02 01 x0 ... ]) is not handled
             *
             */

            if (data[1] == 1) {
            }
        }

        /*
         * HOOK ON: ([ 05 03 x0 Px(x0 x1) 02 ])
         * (x)->No. of line
         * ( Px )->Px (16bit) time /(text)
         *
         */
        if (data[0] == 5) {
            if (data[1] == 3) {
                if (data[5] == 2) {
                    byte temp[] = new byte[]{data[3], data[4]};
                    ByteBuffer bb = ByteBuffer.wrap(temp);
                    short time = bb.getShort();
                    this.data=("hook on line No = " + ((data[2] >>> 4) + 1) + "\n" + "time = " + time + "\n");
                }

                /*
                 * MISSED CALL COUNT: ([ 05 03 x0 Px(x0 x1) 01 ])
                 * (x)->No. of line
                 * ( Px )->Px (16bit) count of missed calls
                 *
                 */
                if (data[5] == 1) {
                    byte[] temp2 = new byte[]{data[3], data[4]};
                    ByteBuffer bb2 = ByteBuffer.wrap(temp2);
                    short missedCalls = bb2.getShort();
                    this.data=("line No = " + ((data[2] >>> 4) + 1) + "\n" + "count of missed calls = " + missedCalls + "\n");
                }
            }
        }

        /*
         * PHONE NO: ( [ Len 02 x0 Pn(1) Pn(2) ... Pn(Len) ] )
         * (x)->No. of line
         * ( Pn(len) )->phone No (text)
         *
         */

        if (data[1] == 2) {
            byte lenPhoneNo = (byte) (data[0] - 3);

            String number = "";
            for (int i = 0; i < lenPhoneNo; i++) {

                number += (char) data[3 + i];


            }

            this.data=("line No = " + ((data[2] >>> 4) + 1) + "\n" + "phone No = " + number + "\n");
        }


        /*
         * USER NO: ( [ Len 0B x0 Pn(1) Pn(2) ... Pn(Len) ] )
         * (x)->No. of line
         * ( Pn(len) )->phone No (text)
         *
         */

        if (data[1] == 11) {
            // Len counts the digits; when it counts the whole frame, the digits end at its last byte
            byte lenPhoneNo = (byte) Math.min(data[0], data.length - 3);
            String number = "";
            for (int i = 0; i < lenPhoneNo; i++) {

                number += (char) (data[3 + i]);

            }

            this.data=("line No = " + ((data[2] >>> 4) + 1) + "\n" + "phone No = " + number + "\n");
        }
    }
}
