package unnamed;

public final class RequestMethodSwitchMap {
    // Case index of each HttpMethod, by ordinal, for switch statements.
    public static final int[] $EnumSwitchMapping$0 = new int[ApiClient.HttpMethod.values().length];

    static  {
        // Cases start at 1. An ordinal left at 0 matches no case, so an unmapped HttpMethod falls
        // to default.
        $EnumSwitchMapping$0[ApiClient.HttpMethod.GET.ordinal()] = 1;
        $EnumSwitchMapping$0[ApiClient.HttpMethod.POST.ordinal()] = 2;
        $EnumSwitchMapping$0[ApiClient.HttpMethod.PUT.ordinal()] = 3;
        $EnumSwitchMapping$0[ApiClient.HttpMethod.DELETE.ordinal()] = 4;
    }
}
