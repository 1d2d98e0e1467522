// probability density of the values of brick {IDTOREPLACE}
var probdensity_{IDTOREPLACE} = { avg: ${avg}, stddev: ${stddev}, maxdensity: ${maxdensi}, binsize: ${binsize}, data: ${jsondata} };
