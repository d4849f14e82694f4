package HeavenTao.Data;

public class HTLong {
}
