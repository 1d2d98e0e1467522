// histogram of the values of brick {IDTOREPLACE}
var data_histogram_{IDTOREPLACE} = ${jsondata};
