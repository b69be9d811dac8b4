       01  PAY-RECORD.
           05  PAY-GROSS           PIC S9(7)V99.
           05  PAY-TAX             PIC S9(7)V99.
           05  PAY-NET             PIC S9(7)V99.
