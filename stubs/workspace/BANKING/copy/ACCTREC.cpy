      * ACCOUNT RECORD LAYOUT
       01  ACCT-RECORD.
           05  ACCT-NUMBER         PIC X(10).
           05  ACCT-BALANCE        PIC S9(9)V99.
           05  ACCT-STATUS         PIC X.
